#!/usr/bin/env bash
# Android resource step for a Maven build without the Android Gradle plugin.
#  - puts the classes of every unpacked AAR on the class path (main AARs -> target/classes,
#    test-only AARs -> target/test-classes)
#  - runs Debian's aapt (Android 10) over src/main/res + every AAR's res/, producing
#    R.java for the app package and every library package, and a resource apk for Robolectric.
set -euo pipefail
BASEDIR=$1
TARGET=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: apt-get install android-framework-res" >&2; exit 1; }

extract_classes() { # $1 = aar dir, $2 = output class dir
  mkdir -p "$2"
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    (cd "$2" && jar xf "$j")
  done
}

unpack_aars() { # $1 = folder of *.aar copied by maven-dependency-plugin -> one folder per AAR under $1/x
  local a n
  rm -rf "$1/x"; mkdir -p "$1/x"
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    n=$(basename "$a" .aar)
    mkdir -p "$1/x/$n"
    (cd "$1/x/$n" && jar xf "$a")
  done
  # copy-dependencies keeps an existing file of the same (version-stripped) name: remove the copies
  # so that the next build copies the AARs of the versions the POM asks for now
  rm -f "$1"/*.aar
  # AARs built by aapt2 use syntax that aapt1 rejects:
  #  <id name="x"/>                       -> <item type="id" name="x"/>
  #  <attr format="float" name="android:alpha"/> inside declare-styleable -> no format on android: attrs
  find "$1/x" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
    -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
    -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
}
unpack_aars "$TARGET/aars/main"
unpack_aars "$TARGET/aars/test"

# The app's res/, staged: aapt1 knows no res/navigation (added with aapt2), so navigation graphs
# are linked as res/xml and R.navigation is added to R.java afterwards.
APPRES="$TARGET/aars/app-res"
rm -rf "$APPRES"; mkdir -p "$APPRES"
cp -R "$BASEDIR/src/main/res/." "$APPRES/"
NAVNAMES=()
for nd in "$APPRES"/navigation "$APPRES"/navigation-*; do
  [ -d "$nd" ] || continue
  xd="$APPRES/xml${nd#$APPRES/navigation}"
  mkdir -p "$xd"
  for f in "$nd"/*.xml; do
    [ -f "$f" ] || continue
    NAVNAMES+=("$(basename "$f" .xml)")
    mv "$f" "$xd/"
  done
  rmdir "$nd"
done
if [ ${#NAVNAMES[@]} -gt 0 ]; then
  { grep -rlZ '@navigation/' "$APPRES" || true; } | xargs -0 -r sed -i 's#@navigation/#@xml/#g'
fi

RES_ARGS=(-S "$APPRES")
PKGS=()
LIBDIRS=()
for d in "$TARGET"/aars/main/x/*/; do
  d=${d%/}
  extract_classes "$d" "$TARGET/classes"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PKGS+=("$pkg") && LIBDIRS+=("$d")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
done
for d in "$TARGET"/aars/test/x/*/; do
  [ -d "$d" ] && extract_classes "${d%/}" "$TARGET/test-classes"
done
rm -rf "$TARGET/classes/META-INF" "$TARGET/test-classes/META-INF"

# aapt1 cannot resolve a reference to an id declared later in the same file (aapt2 can):
# declare every id that any layout/xml in the app or an AAR mentions, as a values resource.
IDS="$TARGET/aars/ids-res"
rm -rf "$IDS"; mkdir -p "$IDS/values"
{
  echo '<?xml version="1.0" encoding="utf-8"?>'
  echo '<resources>'
  grep -rhoE '@\+?id/[A-Za-z0-9_.]+' "$APPRES" "$TARGET"/aars/main/x/*/res 2>/dev/null \
    | sed -E 's#@\+?id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '</resources>'
} > "$IDS/values/ids.xml"
RES_ARGS+=(-S "$IDS")

GEN="$TARGET/generated-sources/r"
rm -rf "$GEN"; mkdir -p "$GEN"
ASSETS=()
[ -d "$BASEDIR/src/main/assets" ] && ASSETS=(-A "$BASEDIR/src/main/assets")
LOG="$TARGET/aapt.log"
if ! "$AAPT" package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" --output-text-symbols "$TARGET" \
  --extra-packages com.rsa.mobile.android.authenticationsdk:com.rsa.mobile.android.authenticationsdk.activity:net.simonvt.datepicker \
  -F "$TARGET/resources.ap_" > "$LOG" 2>&1; then
  cat "$LOG" >&2
  exit 1
fi
APPPKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASEDIR/src/main/AndroidManifest.xml" | head -1)
if [ ${#NAVNAMES[@]} -gt 0 ]; then
  RJAVA="$GEN/${APPPKG//.//}/R.java"
  {
    echo "    public static final class navigation {"
    for n in $(printf '%s\n' "${NAVNAMES[@]}" | sort -u); do
      id=$(awk -v n="$n" '$2 == "xml" && $3 == n { print $4 }' "$TARGET/R.txt")
      echo "        public static final int $n=$id;"
    done
    echo "    }"
    echo "}"
  } > "$RJAVA.nav"
  sed -i '$ d' "$RJAVA"   # drop the closing brace of class R
  cat "$RJAVA.nav" >> "$RJAVA"; rm "$RJAVA.nav"
fi
# aapt --extra-packages would give every library an R with all ~9000 symbols (100 MB of source);
# like the Gradle plugin, give each library an R with only the symbols of its own R.txt.
n=0
for i in "${!PKGS[@]}"; do
  pkg=${PKGS[$i]}; d=${LIBDIRS[$i]}
  [ -f "$d/R.txt" ] || continue
  [ "$pkg" = "$APPPKG" ] && continue
  out="$GEN/${pkg//.//}"
  mkdir -p "$out"
  [ -f "$out/R.java" ] && continue   # two AARs with one package
  awk -v pkg="$pkg" -f "$BASEDIR/build/gen-r.awk" "$TARGET/R.txt" "$d/R.txt" > "$out/R.java" 2>> "$LOG"
  n=$((n + 1))
done
echo "aapt: R for the app and $n library packages, $(( ${#RES_ARGS[@]} / 2 )) res dirs" >> "$LOG"
