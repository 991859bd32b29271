#!/usr/bin/env bash
# Copies src/main/java less the files listed in build/left-out.txt (the files still left out of the build) to
# target/app-src, which Maven compiles; makes R.java for the app and its libraries, and the resource package
# (resources.ap_) that Robolectric loads, with Debian's aapt from src/main/res and the AARs' res unpacked by
# build/android-libs.
set -euo pipefail
base=$1 target=$2
rm -rf "$target/app-src"; mkdir -p "$target/app-src"
(cd "$base/src/main/java" && find . -type f | sed 's|^\./||' | grep -vxF -f <(grep -v '^#' "$base/build/left-out.txt" | sed '/^$/d'; echo /) \
  | tar -cf - -T - | tar -xf - -C "$target/app-src")
aars=$base/build/android-libs/target/aars
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
res=(); for d in "$aars"/*/res; do res+=(-S "$d"); done
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(sort -u "$aars/packages.txt" | paste -sd:)" -J "$gen" -F "$target/resources.ap_"
config=$target/generated-test-resources/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=vn.syrovel.giotmauvang
PROPS
