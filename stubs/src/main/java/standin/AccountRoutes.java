package standin;

/** Stand-in server routes (see StandInServer): answers null for a request it does not serve. */
final class AccountRoutes {
    private AccountRoutes() {
    }

    static String handle(StandInServer server, StandInServer.Request request) throws Exception {
        return null;
    }
}
