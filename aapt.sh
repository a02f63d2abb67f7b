#!/usr/bin/env bash
# Unpacks the AAR libraries: their classes go onto the class path (test-only ones into test-classes),
# their resources are fixed up for aapt 1 and compiled with the app's into R classes and resources.ap_.
set -euo pipefail
t=$1; a=$t/aar
mkdir -p "$t/classes/com/android/tools" "$t/test-classes" "$t/generated-sources/r"
S=(); P=
rm -rf "$t/assets"; mkdir -p "$t/assets"; [ -d src/main/assets ] && cp -r src/main/assets/. "$t/assets/"
unz() { unzip -qo "$@" 2>/dev/null || [ $? -eq 11 ]; }  # 11: the META-INF exclusion matched nothing
for f in "$a"/*.aar; do
  n=$(basename "$f" .aar); rm -rf "$a/$n"; mkdir -p "$a/$n"; (cd "$a/$n" && unzip -qo "$f")
  out=$t/classes; case $n in monitor) out=$t/test-classes;; esac
  (cd "$out" && unz "$a/$n/classes.jar" -x 'META-INF/*' && unz "$a/$n/classes.jar" 'META-INF/*.kotlin_module')
  for j in "$a/$n"/libs/*.jar; do [ -f "$j" ] && (cd "$out" && unz "$j" -x 'META-INF/*'); done
  [ -d "$a/$n/assets" ] && cp -r "$a/$n/assets/." "$t/assets/"
  [ -d "$a/$n/res" ] || continue
  find "$a/$n/res" -path '*values*' -name '*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' -e '/<attr name="android:lStar"\/>/d' {} +
  find "$a/$n/res" -path '*layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
  S+=(-S "$a/$n/res")
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$a/$n/AndroidManifest.xml" | head -1)
done
rm -f "$t/resources.ap_"
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res -A "$t/assets" "${S[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -F "$t/resources.ap_" --extra-packages "${P#:}" 2>&1 | { grep -v "nothing matches overlay" || true; }
# core's ColorStateList inflater reads the android:lStar dropped above: it gets the index of core's own lStar.
find "$t/generated-sources/r" -name R.java -exec sed -i -E \
  's#^(\s*)public static final int ColorStateListItem_lStar = ([0-9]+);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#' {} +
printf 'android_resource_apk=%s\nandroid_custom_package=nozero.apps1\n' "$t/resources.ap_" \
  > "$t/classes/com/android/tools/test_config.properties"
