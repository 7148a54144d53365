#!/usr/bin/env bash
# Android part of the Maven build: puts the AARs' classes on the class path, links the app's resources with
# theirs in one aapt call (one R class per package, all with the same ids) and tells Robolectric where they are.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# R packages the project's own files import besides the app's.
OWN_PACKAGES=com.ixtafen.debugger:com.ixtafen.glibrary.common:com.ixtafen.policy:com.ixtafen.analytics.config:com.ixtafen.analytics.event:com.ixtafen.ad:com.kwad.sdk

mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar"
res_args=() packages=""
for aar in "$T"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar/$name"
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    out="$T/classes"; [ "$name" = monitor ] && out="$T/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*'
    done
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    packages="$packages:$pkg"
  fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" -S src/main/res "${res_args[@]}" "${assets[@]}" \
  --extra-packages "$OWN_PACKAGES$packages" -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=src/main/assets
PROPS
