#!/usr/bin/env bash
# Build step (Maven generate-sources): puts every AAR's classes on the class path (target/classes),
# compiles the app's and the libraries' resources with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/aar-res"
stamp="$T/aars.stamp"
if [ ! -f "$stamp" ] || [ -n "$(find "$T/aars" -newer "$stamp" -name '*.aar' | head -1)" ]; then
  rm -rf "$T/aar-res"; mkdir -p "$T/aar-res"
  for aar in "$T"/aars/*.aar; do
    name=$(basename "$aar" .aar); dir="$T/aar-res/$name"; mkdir -p "$dir"
    unzip -qo "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'module-info.class' -d "$T/classes"
    done
    rm -f "$dir"/classes.jar; rm -rf "$dir"/libs
    if [ -d "$dir/res" ]; then
      # aapt v1 knows the API 29 framework: drop newer attributes and qualifiers, rewrite aapt2-only syntax.
      find "$dir/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?$' -exec rm -rf {} +
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's/ android:lStar="[^"]*"//g' -e '/<attr name="android:lStar"\/>/d' \
        -e 's/<id name="([^"]+)"\s*\/>/<item name="\1" type="id"\/>/g' {} +
      [ -n "$(ls -A "$dir/res")" ] || rm -rf "$dir/res"
    fi
  done
  touch "$stamp"
fi
args=(); pkgs=()
for dir in "$T"/aar-res/*; do
  [ -d "$dir/res" ] || continue
  args+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk "${assets[@]}" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_custom_package=com.elteren.feishuteleprompter.android
PROPS
