#!/usr/bin/env bash
# Build steps Maven has no plugin for: unpack the AARs that copy-dependencies left in target/aars
# (classes onto the class path, res/ to aapt), generate R with Debian's aapt, tell Robolectric
# where the manifest and the linked resources are, and make the certificate of the server
# stand-in (stubs/backend) for every host in stubs/backend/hosts, with a trust store for it.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/test-libs $T/test-classes/com/android/tools $T/generated-sources/r
res_args=()
packages="com.midalor.mylibrary:com.solnerix.business:com.solnerix.library"
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    # Robolectric's own test AARs go on the test class path only (surefire adds test-libs), out of
    # test-classes, where surefire would take their Test* classes for tests.
    case $name in androidx.test*) out=$T/test-libs ;; *) out=$T/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      # unzip exits 11 when a jar has no META-INF to leave out.
      [ ! -f "$jar" ] || unzip -q -o "$jar" -x 'META-INF/*' -d "$out" || [ $? -eq 11 ]
    done
  fi
  case $name in androidx.test*) continue ;; esac
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages="$packages:$pkg"
done
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ \
  --extra-packages "$packages"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.solnerix.app
PROPS

if [ ! -f $T/backend-trust.jks ]; then
  san=$(grep -v '^#' stubs/backend/hosts | tr ' ' '\n' | grep '\.' | sed 's/^/dns:/' | paste -sd, -)
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext "SAN=$san,ip:127.0.0.1" -keystore $T/backend.jks -storepass changeit -keypass changeit -storetype JKS
  keytool -exportcert -alias backend -keystore $T/backend.jks -storepass changeit -file $T/backend.cer
  keytool -importcert -noprompt -alias backend -file $T/backend.cer -keystore $T/backend-trust.jks \
    -storepass changeit -storetype JKS
fi
