#!/usr/bin/env bash
# Prepares target/ for `mvn test` and for build/all-files.sh (each step is skipped while its inputs are unchanged):
#  1. installs the tools that are missing (aapt, android-framework-res, maven, JDK, python3, unzip);
#  2. resolves the libraries (pom.xml), copies the AARs, writes the class path, copies kotlinc;
#  3. unzips the AARs and merges their classes.jar and libs/*.jar into target/libs/aar-classes.jar;
#  4. copies each AAR's res/ with the changes aapt needs (build/fix-lib-res.py);
#  5. links src/main/res with the libraries' res (build/link-res.sh): target/app-res.apk, target/libs/r-classes.jar;
#  6. links the sources that are not on build/excluded-sources.txt into target/src-included;
#  7. writes com/android/tools/test_config.properties for Robolectric.
# With ALLFILES=1 (build/all-files.sh) an aapt error is reported but does not stop it, and step 6 is skipped.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/libs
exec 8>$T/.prepare.lock
flock 8

# 1. tools
pkgs=()
command -v aapt >/dev/null || pkgs+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || pkgs+=(android-framework-res)
command -v mvn >/dev/null || pkgs+=(maven)
command -v javac >/dev/null || pkgs+=(openjdk-17-jdk-headless)
command -v python3 >/dev/null || pkgs+=(python3)
command -v unzip >/dev/null || pkgs+=(unzip)
command -v flock >/dev/null || pkgs+=(util-linux)
if [ ${#pkgs[@]} -gt 0 ]; then
  echo "prepare: installing ${pkgs[*]}"
  SUDO=; [ "$(id -u)" = 0 ] || SUDO=sudo
  $SUDO apt-get update -qq
  DEBIAN_FRONTEND=noninteractive $SUDO apt-get install -y -qq "${pkgs[@]}" >/dev/null
fi

# 2. libraries
if [ ! -f $T/libs/classpath.txt ] || [ pom.xml -nt $T/libs/classpath.txt ] || [ ! -d $T/kotlinc ]; then
  echo "prepare: resolving libraries"
  rm -rf $T/aar $T/kotlinc
  mvn -B -q -Dstyle.color=never dependency:copy-dependencies@aars dependency:build-classpath@classpath dependency:copy@kotlinc
fi

# 3. AAR classes
if [ ! -f $T/libs/aar-classes.jar ] || [ $T/libs/classpath.txt -nt $T/libs/aar-classes.jar ] || [ build/prepare.sh -nt $T/libs/aar-classes.jar ]; then
  echo "prepare: unzipping AARs"
  rm -rf $T/aar-x $T/aar-classes
  mkdir -p $T/aar-x $T/aar-classes
  for f in $T/aar/*.aar; do
    d=$T/aar-x/$(basename "$f" .aar)
    mkdir -p "$d" && unzip -q -o "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qq -o "$j" -d $T/aar-classes -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; fi
      # Kotlin finds top-level and extension functions (lifecycleScope, isVisible, ...) through these
      if [ -f "$j" ]; then unzip -qq -o "$j" 'META-INF/*.kotlin_module' -d $T/aar-classes 2>/dev/null || [ $? = 11 ]; fi
    done
  done
  (cd $T/aar-classes && jar cf ../libs/aar-classes.jar .)
  rm -rf $T/aar-classes $T/res-libs
fi

# 4. the libraries' res/, changed for aapt
if [ ! -f $T/res-libs/.done ] || [ build/fix-lib-res.py -nt $T/res-libs/.done ]; then
  echo "prepare: copying the libraries' res/"
  rm -rf $T/res-libs && mkdir -p $T/res-libs
  for d in $T/aar-x/*/; do
    if [ -d "$d/res" ]; then python3 build/fix-lib-res.py "$d" $T/res-libs/$(basename "$d")/res; fi
  done
  touch $T/res-libs/.done
fi

# 5. resources and R
if [ "${ALLFILES:-}" = 1 ]; then
  bash build/link-res.sh || echo "prepare: aapt failed (above); the last linked R classes are used"
else
  bash build/link-res.sh
fi

# 6. the sources in the build: src/main/java and stubs/, less the left-out list
if [ "${ALLFILES:-}" != 1 ]; then
  rm -rf $T/src-included && mkdir -p $T/src-included
  python3 - <<'EOF'
import os
root = os.getcwd()
out = os.path.join(root, "target", "src-included")
left_out = {l.strip() for l in open("build/excluded-sources.txt") if l.strip() and not l.startswith("#")}
for top in ("src/main/java", "stubs"):
    for d, _, names in os.walk(top):
        for n in names:
            p = os.path.join(d, n)
            if not n.endswith((".java", ".kt")) or p in left_out:
                continue
            dest = os.path.join(out, top.replace("/", "_"), os.path.relpath(p, top))
            os.makedirs(os.path.dirname(dest), exist_ok=True)
            os.symlink(os.path.join(root, p), dest)
EOF
fi

# 7. Robolectric's view of the linked resources
mkdir -p $T/test-config/com/android/tools
cat > $T/test-config/com/android/tools/test_config.properties <<EOF
android_resource_apk=$T/app-res.apk
android_merged_manifest=src/main/AndroidManifest.xml
android_custom_package=com.haxapps.waveiptv
EOF
