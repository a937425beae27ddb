#!/bin/bash
# Unpacks the AAR dependencies onto the class paths and has Debian's aapt make R for the app and
# each library package from src/main/res and every AAR's res (see ANDROID-BUILD notes in README).
set -e
cd "$(dirname "$0")/.."
T=target
STAMP=$T/aapt.stamp
if [ -f "$STAMP" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml $T/aar -newer "$STAMP" 2>/dev/null | head -1)" ]; then
  exit 0
fi
rm -rf $T/aar-x $T/aar-test $T/res-work $T/generated-sources/r
mkdir -p $T/classes $T/test-classes $T/aar-x $T/res-work $T/generated-sources/r
unpack() { # aar, classes dir, unpack dir
  local name; name=$(basename "$1" .aar)
  local d=$3/$name
  mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qq -o "$d/classes.jar" -d "$2" -x "META-INF/*.SF" "META-INF/*.RSA" "META-INF/MANIFEST.MF" 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$2" -x "META-INF/*.SF" "META-INF/*.RSA" "META-INF/MANIFEST.MF" 2>/dev/null || true; done
  true
}
for a in $T/aar/main/*.aar; do unpack "$a" $T/classes $T/aar-x; done
# Test scope lists the main AARs too: only the test-only ones go to the test classes.
for a in $T/aar/test/*.aar; do [ -f "$T/aar/main/$(basename "$a")" ] || unpack "$a" $T/test-classes $T/aar-test; done
fixup() { # res dir
  local r=$1
  find "$r" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -rf {} +
  for n in "$r"/navigation*; do [ -d "$n" ] && mkdir -p "$r/xml${n#$r/navigation}" && mv "$n"/* "$r/xml${n#$r/navigation}/" && rmdir "$n"; done
  find "$r" -path '*/values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' \
    -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
  find "$r" -name '*.xml' ! -path '*/values*' -exec sed -i -E -e 's#="@id/#="@+id/#g' -e 's#@navigation/#@xml/#g' {} +
}
cp -r src/main/res $T/res-work/app
fixup $T/res-work/app
ARGS=(-S $T/res-work/app)
PKGS=()
for d in $(ls -d $T/aar-x/* | sort); do
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ "$p" != com.selronix.birthdaycards ] && PKGS+=("$p")
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    cp -r "$d/res" $T/res-work/$(basename $d); fixup $T/res-work/$(basename $d); ARGS+=(-S $T/res-work/$(basename $d))
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${ARGS[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r \
  --extra-packages "$EXTRA" -F $T/resources.ap_
# aapt v1 writes Javadoc on every field; strip it to keep javac fast.
find $T/generated-sources/r -name R.java -exec sed -i -e '/^\s*\/\*\*/,/\*\/\s*$/d' {} +
# No navigation resource type in aapt v1: alias the graphs (staged as xml) as R.navigation.
R=$T/generated-sources/r/com/selronix/birthdaycards/R.java
NAV=$(for f in src/main/res/navigation/*.xml; do [ -f "$f" ] && n=$(basename "$f" .xml) && echo "public static final int $n = R.xml.$n;"; done)
sed -i "0,/^public final class R {/s//public final class R {\npublic static final class navigation {\n$NAV\n}/" $R
python3 tools/viewbinding.py src/main/res $T/generated-sources/r com.selronix.birthdaycards
touch $STAMP
