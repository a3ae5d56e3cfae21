#!/usr/bin/env bash
# aapt.sh AAPT FRAMEWORK_RES MANIFEST RES_DIR AAR_DIR R_PACKAGE ASSETS_DIR MAIN_GEN TEST_GEN APK
# One aapt (v1) run over this module's res and every unpacked AAR's res, so that all R classes and
# the resource APK that Robolectric loads share one id table.
#   MAIN_GEN: R.java of R_PACKAGE (compiled into the library)
#   TEST_GEN: R.java of each AAR's package (androidx.core.R, androidx.lifecycle.runtime.R, ...);
#             AAR classes.jar files carry no R classes, so tests need them at run time
#   APK     : resources.arsc + compiled XML + binary manifest (Robolectric: android_resource_apk)
set -euo pipefail
aapt=$1 framework=$2 manifest=$3 res=$4 aars=$5 rpkg=$6 assets=$7 main_gen=$8 test_gen=$9 apk=${10}
command -v "$aapt" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework not found: apt-get install android-framework-res" >&2; exit 1; }
[ -d "$aars" ] || { echo "$aars not found: build the android-deps module first (mvn ... -am)" >&2; exit 1; }
gen=$(dirname "$apk")/aapt-gen
rm -rf "$gen" "$main_gen" "$test_gen"
mkdir -p "$gen" "$main_gen" "$test_gen"
res_args=()
packages=()
for d in "$aars"/*/; do
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  if [ -n "$pkg" ]; then packages+=("$pkg"); fi
  if [ -d "$d/res" ]; then res_args+=(-S "$d/res"); fi
done
extra=$(IFS=:; echo "${packages[*]}")
assets_args=()
if [ -d "$assets" ]; then assets_args=(-A "$assets"); fi
"$aapt" package -f -m --auto-add-overlay --non-constant-id \
  -M "$manifest" -I "$framework" -S "$res" "${res_args[@]}" "${assets_args[@]}" \
  --custom-package "$rpkg" --extra-packages "$extra" \
  -J "$gen" -F "$apk"
rdir=${rpkg//.//}
mkdir -p "$main_gen/$rdir"
mv "$gen/$rdir/R.java" "$main_gen/$rdir/R.java"
cp -r "$gen"/. "$test_gen"/
