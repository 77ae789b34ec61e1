#!/bin/sh
# Run by Maven (exec-maven-plugin, phase generate-sources). Needs Debian's aapt, android-framework-res, unzip.
#  0. links src/main/java, less the excluded prefixes, into target/app-src (the compiled source root)
#  1. unzips every AAR that maven-dependency-plugin copied to target/aars (main) and target/test-aars (test)
#  2. puts their classes.jar and libs/*.jar contents into target/classes resp. target/test-classes
#  3. aapt: R.java for the manifest package, the extra packages and every main AAR's package
#     into target/generated-sources/r, plus the compiled resources target/resources.ap_ for Robolectric
# usage: android-resources.sh <target dir> <extra R packages, colon separated> [excluded path prefixes]
set -eu
cd "$(dirname "$0")"
T=$1
PKGS=$2
EXCLUDES=${3:-}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/app-src"
mkdir -p "$T/app-src"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \)) | sed 's|^\./||' | while read -r f; do
  skip=0
  for e in $EXCLUDES; do
    case "$f" in "$e"*) skip=1 ;; esac
  done
  [ $skip = 1 ] && continue
  mkdir -p "$T/app-src/$(dirname "$f")"
  ln -s "$PWD/src/main/java/$f" "$T/app-src/$f"
done

RES=""
for pair in aars:classes test-aars:test-classes; do
  src=$T/${pair%%:*}
  dst=$T/${pair#*:}
  mkdir -p "$dst"
  for aar in "$src"/*.aar; do
    [ -f "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$dst"; fi
    done
    if [ "$src" = "$T/aars" ]; then
      if [ -d "$dir/res" ]; then RES="$RES -S $dir/res"; fi
      pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
      if [ -n "$pkg" ]; then PKGS="$PKGS:$pkg"; fi
    fi
  done
done
ASSETS=""
if [ -d src/main/assets ]; then ASSETS="-A src/main/assets"; fi

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
# $RES and $ASSETS are option lists: unquoted on purpose
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res $RES $ASSETS \
  -I "$FRAMEWORK" \
  --extra-packages "${PKGS#:}" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
