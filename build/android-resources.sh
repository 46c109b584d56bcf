#!/usr/bin/env bash
# Prepares an old-style (android.support) Android app for a plain Maven + Robolectric build.
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin:build-classpath
# has listed the resolved AAR files (they stay in the local Maven repository):
#   target/aar/main.list  compile/runtime scope AARs   target/aar/test.list  test scope AARs
#  1. unzips each AAR once into target/aar/<repository path>/ ;
#  2. unpacks classes.jar (and libs/*.jar) of main AARs into target/classes and of test AARs
#     into target/test-classes, so that javac and surefire see them;
#  3. runs Debian's aapt over the app's res + every main AAR's res -> R.java for the app and
#     every library package (target/generated-sources/r) and the resource apk target/resources.ap_;
#  4. writes target/test-classes/com/android/tools/test_config.properties for Robolectric.
# Usage: android-resources.sh <project basedir> <build directory> <local repository> [extra R packages, a:b:c]
#  (extra R packages: more packages of the app's own code that import their own R, as modules that were
#   folded into this one do; each gets an R class with the same ids)
set -euo pipefail
BASE=${1:?basedir}
OUT=${2:?build dir}
REPO=${3:?local repository}
APP_EXTRA=${4:-}
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
RES=$BASE/src/main/res
ASSETS=$BASE/src/main/assets
GEN=$OUT/generated-sources/r
APK=$OUT/resources.ap_

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

# AAR files of one scope, one a line
aars() { [ -s "$OUT/aar/$1.list" ] && tr ':' '\n' < "$OUT/aar/$1.list" | grep -v '^$'; return 0; }
# where an AAR is unzipped: its path inside the local repository, without .aar (unique)
aar_dir() { local rel=${1#"$REPO"/}; echo "$OUT/aar/${rel%.aar}"; }

# 1 + 2. unzip AARs; put their classes on the class paths (again only when a list changed)
for scope in main test; do
  dest=$OUT/classes; [ "$scope" = test ] && dest=$OUT/test-classes
  stamp=$OUT/aar/$scope.classes.stamp
  [ -f "$stamp" ] && [ ! "$OUT/aar/$scope.list" -nt "$stamp" ] && continue
  mkdir -p "$dest"
  for aar in $(aars $scope); do
    d=$(aar_dir "$aar")
    [ -f "$d/classes.jar" ] || { mkdir -p "$d"; unzip -qo "$aar" -d "$d"; }
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      # exit 11: nothing left to unpack (support-v4 is an empty umbrella)
      if [ -f "$j" ]; then
        unzip -qo "$j" -x 'META-INF/*' -d "$dest" 2> >(grep -v 'excluded filename not matched' >&2) || [ $? -eq 11 ]
      fi
    done
  done
  touch "$stamp"
done

# 3. resources, skipped when the apk is newer than every input
res_dirs=(-S "$RES")
pkgs=()
for aar in $(aars main); do
  d=$(aar_dir "$aar")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_dirs+=(-S "$d/res"); fi
  # a library whose R.txt lists symbols needs its own R class: its code reads it
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
[ -n "$APP_EXTRA" ] && IFS=: read -r -a more <<< "$APP_EXTRA" && pkgs+=("${more[@]}")
# two AARs may share a package (support-vector-drawable, animated-vector-drawable)
mapfile -t pkgs < <(printf '%s\n' "${pkgs[@]}" | awk 'NF && !seen[$0]++')
asset_args=(); [ -d "$ASSETS" ] && asset_args=(-A "$ASSETS")
extra=$(IFS=:; echo "${pkgs[*]}")
extra_args=(); [ -n "$extra" ] && extra_args=(--extra-packages "$extra")

if [ ! -f "$APK" ] || [ ! -d "$GEN" ] \
   || [ "$extra" != "$(cat "$GEN/.packages" 2>/dev/null)" ] \
   || [ -n "$(find "$MANIFEST" "$RES" "$ASSETS" "$OUT/aar/main.list" -newer "$APK" -print -quit 2>/dev/null)" ]; then
  rm -rf "$GEN"; mkdir -p "$GEN"
  "$AAPT" package -f -m --auto-add-overlay \
      -M "$MANIFEST" -I "$FRAMEWORK_RES" \
      "${res_dirs[@]}" "${asset_args[@]}" \
      "${extra_args[@]}" \
      -J "$GEN" -F "$APK"
  echo "$extra" > "$GEN/.packages"
  echo "aapt: $((${#res_dirs[@]} / 2)) res folders; R for the app + ${#pkgs[@]} more packages; $APK"
fi

# 4. Robolectric's build-system file, read by RobolectricTestRunner from the test class path
mkdir -p "$OUT/test-classes/com/android/tools"
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n1)
PROPS
