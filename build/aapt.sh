#!/usr/bin/env bash
# Compiles the app's resources together with every library's (Debian's aapt), writes the R classes
# and the resource apk that Robolectric loads, and puts each AAR's classes on the class path.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/gen" && mkdir -p "$t/gen" "$t/classes" "$t/test-classes/com/android/tools"
for f in "$t"/aars/*.aar "$t"/test-aars/*.aar; do rm -rf "${f%.aar}" && mkdir "${f%.aar}" && (cd "${f%.aar}" && jar xf "$f"); done
res=(-S src/main/res)
pkgs=()
for d in "$t"/aars/*/; do
    if [ -f "$d/classes.jar" ]; then (cd "$t/classes" && jar xf "$d/classes.jar"); fi
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
for d in "$t"/test-aars/*/; do (cd "$t/test-classes" && jar xf "$d/classes.jar"); done
rm -rf "$t/classes/META-INF" "$t/test-classes/META-INF"
aapt package -f -m -J "$t/gen" --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=biblia.nuevo.testamento.espanol
END
