#!/usr/bin/env bash
# Unpacks the AARs Maven copied to target/aars (classes into target/classes, for javac and surefire) and links
# the app's res/ with theirs into target/res/app.apk, the resource apk Robolectric reads. R.java stays the app's
# only R: --stable-ids gives every resource it names exactly its id; the generated library R classes are kept.
set -euo pipefail
T=target
ANDROID_JAR=$T/android-all-link.jar
mkdir -p $T/classes $T/aar $T/res $T/generated-sources/r
libs=() pkgs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
    for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $T/classes; done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    [ -f $T/res/$name.zip ] || aapt2 compile --dir "$dir/res" -o $T/res/$name.zip
    libs+=(-R $T/res/$name.zip)
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -f $T/res/app.zip
aapt2 compile --dir "${RES_DIR:-src/main/res}" -o $T/res/app.zip
# One stable id per int field of R.java outside styleable (style fields: '_' stands for '.').
awk '/class styleable/{s=1} /public static final class/ && !/styleable/{s=0; split($0,a," "); type=a[5]}
     !s && /public static int [A-Za-z0-9_]+ = -?[0-9]+;/ {n=$4; v=$6; sub(";","",v);
       if (type=="style") gsub("_",".",n); printf "cn.com.jalrenia.issland:%s/%s = 0x%08x\n", type, n, v}' \
  src/main/java/cn/com/jalrenia/issland/R.java > $T/res/ids.txt
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt2 link ${AAPT2_FLAGS:-} -o $T/res/app.apk -I $ANDROID_JAR --manifest src/main/AndroidManifest.xml "${libs[@]}" -R $T/res/app.zip \
  "${assets[@]}" --auto-add-overlay --java $T/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" --stable-ids $T/res/ids.txt
rm -f $T/generated-sources/r/cn/com/jalrenia/issland/R.java
