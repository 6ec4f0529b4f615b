#!/usr/bin/env bash
# Android resource step for the Maven build (run by exec-maven-plugin in generate-sources).
#   $1 = project basedir, $2 = build dir (target), $3 = app package
# Needs: aapt (Debian package `aapt`), /usr/share/android-framework-res/framework-res.apk
# (package `android-framework-res`), unzip.
set -euo pipefail

BASE=$1
OUT=$2
APP_PACKAGE=$3
FRAMEWORK_RES=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
APP_RES=$BASE/src/main/res
APP_ASSETS=$BASE/src/main/assets

AAR_MAIN_LIST=$OUT/aar/main.txt   # written by maven-dependency-plugin build-classpath
AAR_TEST_LIST=$OUT/aar/test.txt   # (':'-separated .aar paths in the local repository)
EXPLODED=$OUT/aar/exploded
R_SRC=$OUT/generated-sources/r
APK=$OUT/resources.ap_
CLASSES=$OUT/classes
TEST_CLASSES=$OUT/test-classes

command -v aapt >/dev/null || { echo "android-res.sh: aapt not found (apt-get install aapt android-framework-res)" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-res.sh: $FRAMEWORK_RES missing (apt-get install android-framework-res)" >&2; exit 1; }

rm -rf "$EXPLODED" "$R_SRC"
mkdir -p "$EXPLODED" "$R_SRC" "$CLASSES" "$TEST_CLASSES" "$OUT/tmp"

# explode one AAR and copy its classes (classes.jar + libs/*.jar) into a classes dir
N=0
explode() { # $1 = aar file, $2 = classes dir; sets DIR
  local jar dir
  N=$((N + 1))
  dir=$EXPLODED/$(printf '%02d' "$N")-$(basename "$1" .aar)
  DIR=$dir
  mkdir -p "$dir"
  unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
  done
  return 0
}

# main AARs, in Maven's classpath order (declaration order, then transitive ones);
# that is also the resource priority order given to aapt (earlier -S wins).
MAIN_AARS=()
MAIN_DIRS=()
while IFS= read -r aar; do
  [ -n "$aar" ] || continue
  MAIN_AARS+=("$aar")
  explode "$aar" "$CLASSES"
  MAIN_DIRS+=("$DIR")
done < <(tr ':' '\n' < "$AAR_MAIN_LIST"; echo)
# test-only AARs (androidx.test:monitor etc. pulled in by Robolectric) -> test classpath only
while IFS= read -r aar; do
  [ -n "$aar" ] || continue
  case " ${MAIN_AARS[*]} " in *" $aar "*) continue ;; esac
  explode "$aar" "$TEST_CLASSES"
done < <(tr ':' '\n' < "$AAR_TEST_LIST"; echo)

# aapt v1 does not know aapt2's <id name="x"/> shorthand (used by lifecycle 2.3+/savedstate 1.1+)
find "$EXPLODED" -path '*/res/values*' -name '*.xml' -exec \
  sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +

# -S list: app first, then every AAR with resources; --extra-packages: every AAR package
RES_ARGS=(-S "$APP_RES")
EXTRA=()
for dir in "${MAIN_DIRS[@]}"; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n1)
  # a library needs its own R class only if it has resources (non-empty R.txt)
  if [ -n "$pkg" ] && [ "$pkg" != "$APP_PACKAGE" ] && [ -s "$dir/R.txt" ]; then EXTRA+=("$pkg"); fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
  fi
done
# the ad SDK stand-in's R (com.dotools.toutiaolibrary.R.string.app_name) is made from the app's res
EXTRA+=(com.dotools.toutiaolibrary)
EXTRA_PACKAGES=$(printf '%s\n' "${EXTRA[@]}" | sort -u | paste -sd: -)

ASSET_ARGS=()
[ -d "$APP_ASSETS" ] && ASSET_ARGS=(-A "$APP_ASSETS")

aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK_RES" \
  "${RES_ARGS[@]}" \
  "${ASSET_ARGS[@]}" \
  --custom-package "$APP_PACKAGE" \
  --extra-packages "$EXTRA_PACKAGES" \
  -J "$R_SRC" \
  -F "$APK"

# Robolectric reads this from the test classpath (same file AGP writes for
# unitTests.includeAndroidResources = true)
mkdir -p "$TEST_CLASSES/com/android/tools"
# (Robolectric 4.18 reads only these three keys; assets are read from the apk, see -A above)
cat > "$TEST_CLASSES/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$APP_PACKAGE
EOF

echo "android-res.sh: ${#MAIN_AARS[@]} AARs, $(( ${#RES_ARGS[@]} / 2 )) res dirs, R for $APP_PACKAGE + ${#EXTRA[@]} library packages -> $APK"
