#!/usr/bin/env bash
# Compiles the Android resources of the app and of its AAR dependencies with Debian's aapt (v1).
#   - target/generated-sources/r/**/R.java  : R of the app package and of every AAR package (--extra-packages)
#   - target/resources.ap_                  : binary resources (resources.arsc + compiled XML), same IDs as R.java
#   - target/generated-test-resources/android/com/android/tools/test_config.properties : tells Robolectric where they are
#   - AAR classes.jar (and libs/*.jar): main AARs unpacked into target/classes, test-only AARs into target/test-classes
# The .aar files must already be copied by maven-dependency-plugin (copy-dependencies, includeTypes=aar) into
# target/aars/main/ (compile scope) and target/aars/test/ (test-only scope); they are unzipped here to <name>.aar.d/.
# Usage: android-resources.sh <project basedir> <build directory> <app package>
set -euo pipefail
BASE=$1
TARGET=$2
APP_PKG=$3
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

GEN=$TARGET/generated-sources/r
TEST_CFG_DIR=$TARGET/generated-test-resources/android/com/android/tools
rm -rf "$GEN"
mkdir -p "$GEN" "$TEST_CFG_DIR" "$TARGET/classes" "$TARGET/test-classes"

manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

unzip_into() { # <zip> <dest dir>  (unzip if present, else the JDK's jar tool)
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}

unpack_classes() { # <unzipped aar dir> <classes dest dir>
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$j" ]; then unzip_into "$j" "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

for aar in "$TARGET"/aars/main/*.aar "$TARGET"/aars/test/*.aar; do
  if [ -f "$aar" ]; then rm -rf "$aar.d"; mkdir -p "$aar.d"; unzip_into "$aar" "$aar.d"; fi
done

res_args=(-S "$BASE/src/main/res")
extra_pkgs=()
for dir in "$TARGET"/aars/main/*.aar.d; do
  if [ ! -f "$dir/AndroidManifest.xml" ]; then continue; fi
  pkg=$(manifest_package "$dir/AndroidManifest.xml")
  if [ -n "$pkg" ]; then extra_pkgs+=("$pkg"); else echo "WARNING: no package attribute in $dir/AndroidManifest.xml" >&2; fi
  # The support library's resources are androidx's under the same names: its R comes from those.
  case "$(basename "$dir")" in com.android.support.*) ;; *)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi ;;
  esac
  unpack_classes "$dir" "$TARGET/classes"
done
for dir in "$TARGET"/aars/test/*.aar.d; do
  if [ -d "$dir" ]; then unpack_classes "$dir" "$TARGET/test-classes"; fi
done

opt_args=()
if [ -d "$BASE/src/main/assets" ]; then opt_args+=(-A "$BASE/src/main/assets"); fi
if [ ${#extra_pkgs[@]} -gt 0 ]; then opt_args+=(--extra-packages "$(IFS=:; echo "${extra_pkgs[*]}")"); fi

"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${opt_args[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" \
  -F "$TARGET/resources.ap_"

{
  echo "android_merged_manifest=$BASE/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$TARGET/resources.ap_"
  echo "android_custom_package=$APP_PKG"
  if [ -d "$BASE/src/main/assets" ]; then echo "android_merged_assets=$BASE/src/main/assets"; fi
} > "$TEST_CFG_DIR/test_config.properties"
echo "aapt: R.java for $APP_PKG and ${#extra_pkgs[@]} library packages; $(( ${#res_args[@]} / 2 )) res dirs"
