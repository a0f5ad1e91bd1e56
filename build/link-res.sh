#!/usr/bin/env bash
# Links src/main/res with every library's res/ (target/res-libs, from build/prepare.sh) with Debian's aapt and
# compiles the R classes of com.haxapps.waveiptv and of the library packages whose classes read their R.
# Out: target/app-res.apk (for Robolectric) and target/libs/r-classes.jar. Skipped while its inputs are unchanged;
# on an aapt error it prints the errors, exits 1 and leaves the last good outputs in place.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

hash=$( (find src/main/res -type f 2>/dev/null | sort | xargs -r sha1sum; sha1sum src/main/AndroidManifest.xml \
  build/link-res.sh $T/res-libs/.done) | sha1sum | cut -c1-40)
if [ -f $T/app-res.apk ] && [ -f $T/libs/r-classes.jar ] && [ "$(cat $T/libs/res-hash 2>/dev/null)" = "$hash" ]; then
  exit 0
fi
echo "link-res: linking resources"

# library packages whose classes refer to their own R$ classes
if [ ! -f $T/libs/r-packages.txt ] || [ $T/libs/aar-classes.jar -nt $T/libs/r-packages.txt ]; then
  for d in $T/aar-x/*/; do
    [ -d "$d/res" ] && [ -f "$d/classes.jar" ] || continue
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
    n=$(unzip -p "$d/classes.jar" '*.class' 2>/dev/null | grep -a -c "${p//.//}/R\\$" || true)
    if [ "${n:-0}" -gt 0 ]; then echo "$p"; fi
  done | sort -u > $T/libs/r-packages.txt
fi

tmp=$(mktemp -d $T/link-res.XXXXXX)
trap 'rm -rf "$tmp"' EXIT
args=()
[ -d src/main/res ] && args+=(-S src/main/res)
for d in $T/res-libs/*/res; do args+=(-S "$d"); done
mkdir -p "$tmp/r-src" "$tmp/r-cls" "$tmp/assets"
# the libraries' assets (threetenabp's time-zone data) go into the apk too
for d in $T/aar-x/*/assets; do [ -d "$d" ] && cp -r "$d"/. "$tmp/assets"/; done
args+=(-A "$tmp/assets")
if ! aapt package -f -m -J "$tmp/r-src" -M src/main/AndroidManifest.xml "${args[@]}" -I $FRAMEWORK \
    --auto-add-overlay --extra-packages "$(paste -sd: $T/libs/r-packages.txt)" -F "$tmp/app-res.apk" \
    > "$tmp/aapt.log" 2>&1; then
  cp "$tmp/aapt.log" $T/libs/aapt-errors.txt
  cat "$tmp/aapt.log"
  echo "link-res: aapt failed"
  exit 1
fi
grep -v '^\s*$' "$tmp/aapt.log" | head -50 || true
# androidx.core still reads ColorStateListItem_android_lStar (dropped with android:lStar): same index as lStar
find "$tmp/r-src" -name R.java | xargs sed -i -E \
  's/^(\s*)public static final int ColorStateListItem_lStar = ([0-9]+);/&\n\1public static final int ColorStateListItem_android_lStar = \2;/'
javac -nowarn -J-Xmx2g --release 17 -encoding UTF-8 -d "$tmp/r-cls" $(find "$tmp/r-src" -name R.java)
(cd "$tmp/r-cls" && jar cf ../r-classes.jar .)
mv -f "$tmp/app-res.apk" $T/app-res.apk
mv -f "$tmp/r-classes.jar" $T/libs/r-classes.jar
echo "$hash" > $T/libs/res-hash
rm -f $T/libs/aapt-errors.txt
