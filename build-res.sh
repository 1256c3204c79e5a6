#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path and builds R and the resource table with aapt.
set -euo pipefail
cd "$(dirname "$0")"
base=$(pwd)
out=target
rm -rf "$out/aar-x" "$out/generated-sources/r"
mkdir -p "$out/aar-x" "$out/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res_args=()
packages=()
for aar in "$out"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/aar-x/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then
    unzip -qo "$dir/classes.jar" -d "$out/classes"
  fi
  for jar in "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] && packages+=("$pkg")
done
rm -rf "$out/classes/META-INF/"*.SF "$out/classes/META-INF/"*.RSA "$out/classes/META-INF/"*.DSA
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" --extra-packages "$extra" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$out/resources.ap_
android_merged_assets=$base/src/main/assets
android_custom_package=com.jalnofen.www
PROPS
# The Qiniu upload stand-in's TLS key for Qiniu's hosts (stubs/qiniu) and a trust store holding its certificate,
# which surefire's argLine gives the test JVM as javax.net.ssl.trustStore.
qn="$out/qiniu"
if [ ! -f "$qn/trust.p12" ]; then
  rm -rf "$qn" && mkdir -p "$qn"
  keytool -genkeypair -alias qiniu -keyalg RSA -keysize 2048 -validity 3650 -dname CN=upload.qiniup.com \
    -ext SAN=dns:*.qiniup.com,dns:*.qbox.me -storetype PKCS12 -keystore "$qn/server.p12" -storepass changeit
  keytool -exportcert -alias qiniu -keystore "$qn/server.p12" -storepass changeit -file "$qn/server.cer"
  keytool -importcert -noprompt -alias qiniu -file "$qn/server.cer" -storetype PKCS12 -keystore "$qn/trust.p12" \
    -storepass changeit
fi
