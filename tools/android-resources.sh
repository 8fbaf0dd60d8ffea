#!/bin/sh
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied into
# <build>/aar, puts their classes on the class path (<build>/classes), runs aapt to make R for the app and for
# each library, and writes the test_config.properties through which Robolectric finds the app's resources.
# Usage: android-resources.sh <project dir> <build dir>
set -e
BASE=$1
OUT=$2
EXP=$OUT/aar-exploded
CLS=$OUT/classes
GEN=$OUT/generated-sources/r
CFG=$OUT/test-classes/com/android/tools
mkdir -p "$EXP" "$CLS" "$GEN" "$CFG"
RES=""
AARASSETS=""
PKGS=""
for f in "$OUT"/aar/*.aar; do
  [ -f "$f" ] || continue
  d=$EXP/$(basename "$f" .aar)
  if [ ! -f "$d/.unpacked" ] || [ "$f" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$f" -d "$d"
    # aapt 10 knows no <id name=".."/> shorthand (lifecycle, savedstate): write it as <item type="id">
    [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' {} +
    touch "$d/.unpacked"
  fi
  if [ ! -f "$CLS/.aar-$(basename "$d")" ]; then
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$CLS" -x 'META-INF/*'
    for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$CLS" -x 'META-INF/*'; done
    touch "$CLS/.aar-$(basename "$d")"
  fi
  # *-classes-only.aar (old support library beside androidx): classes and R only, its res would clash with androidx's
  case "$f" in *-classes-only.aar) ;; *)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES="$RES -S $d/res"; fi ;; esac
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then AARASSETS="$AARASSETS -A $d/assets"; fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && PKGS="$PKGS $p"
done
PKGS=$(echo $PKGS | tr ' ' '\n' | sort -u | grep -v '^com.solrania.tusker$' | tr '\n' ':' | sed 's/:$//')
EXTRA=""
[ -n "$PKGS" ] && EXTRA="--extra-packages $PKGS"
ASSETS=""
[ -d "$BASE/src/main/assets" ] && ASSETS="-A $BASE/src/main/assets"
ASSETS="$ASSETS $AARASSETS"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" $RES $ASSETS $EXTRA \
  -I /usr/share/android-framework-res/framework-res.apk -J "$GEN" -F "$OUT/resources.ap_"
cat > "$CFG/test_config.properties" <<CFGEOF
android_resource_apk=$(cd "$OUT" && pwd)/resources.ap_
android_merged_manifest=$(cd "$BASE" && pwd)/src/main/AndroidManifest.xml
android_custom_package=com.solrania.tusker
CFGEOF
