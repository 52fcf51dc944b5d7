#!/bin/bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied
# every AAR to target/aar/<scope>/. Unpacks them, puts their classes on the class path
# (target/classes, or target/test-classes for test-scope AARs), makes R.java for the app and
# for each library package with resources plus resources.ap_ with Debian's aapt (v1), and
# writes Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
shopt -s nullglob
T=target M=src/main/AndroidManifest.xml
pkg() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
res=() pkgs=()
for aar in $T/aar/*/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  case "$aar" in $T/aar/test/*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
  rm -f "$out"/META-INF/MANIFEST.MF "$out"/module-info.class
  [ "$out" = $T/classes ] && [ -n "$(find "$d"/res -type f 2>/dev/null)" ] || continue
  # aapt v1 does not know aapt2's short form <id name="x"/>
  find "$d"/res -path '*/values*/*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g; s#</id>#</item>#g' {} +
  res+=(-S "$d"/res); pkgs+=("$(pkg "$d"/AndroidManifest.xml)")
done
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M $M -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/$M
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=$(pkg $M)
P
