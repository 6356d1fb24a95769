#!/usr/bin/env bash
# Build step (generate-sources): puts each AAR's classes into target/classes, makes R for the app
# and every AAR package with Debian's aapt, and the resource APK and config that Robolectric reads.
set -euo pipefail
base=$1; target=$2
aars=$target/aars; gen=$target/generated-sources/r
mkdir -p "$gen" "$target/classes" "$target/test-classes/com/android/tools"
res_args=(); packages=()
for aar in "$aars"/*.aar; do
	dir=${aar%.aar}
	if [ ! -d "$dir" ]; then
		mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
	fi
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$target/classes" -x 'META-INF/*' || [ $? -eq 11 ]
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res_args+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
	-M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
	-A "$base/src/main/assets" --extra-packages "$extra" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$gen" -F "$target/resources.ap_"
mkdir -p "$target/test-libs"
for aar in "$target"/test-aars/*.aar; do
	unzip -qo -p "$aar" classes.jar > "$target/test-libs/$(basename "${aar%.aar}").jar"
done
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.valtatec.duterte
PROPS
# The stand-in servers' key store (also the trust store of the runs) and the JVM's hosts file.
mkdir -p "$target/standin"
if [ ! -f "$target/standin/keystore.jks" ]; then
	keytool -genkeypair -keystore "$target/standin/keystore.jks" -storepass changeit -keypass changeit \
		-alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=query.yahooapis.com \
		-ext SAN=dns:query.yahooapis.com,dns:api.fixer.io >/dev/null 2>&1
fi
printf '127.0.0.1 localhost api.fixer.io query.yahooapis.com\n' > "$target/standin/hosts"
