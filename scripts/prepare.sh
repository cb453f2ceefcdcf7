#!/usr/bin/env bash
# Run by the pom in generate-sources. Lays out what the compilers and Robolectric read:
#  - $B/src: the sources of src/main/java and stubs/java that the build compiles (symbolic links), all of
#    them less the folders, files and globs listed in the pom's <build.excludes>;
#  - the classes of each AAR (and its libs/*.jar) unzipped into $B/classes;
#  - R.java for every R package, made by Debian's aapt from src/main/res, the manifest and the AARs'
#    resources, and the resource apk that Robolectric loads;
#  - the Java of the Thrift schema (src/main/thrift) and the native stand-ins (stubs/native).
# Arguments: project dir, build dir, excludes (one a line), extra R packages (space separated).
set -euo pipefail
: "${JAVA_HOME:=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}"
P=$1; B=$2; EXCLUDES=$3; RPKGS=$4

# 1. the compiled set
rm -rf "$B/src"; mkdir -p "$B/src"
cp -rs "$P/src/main/java/." "$B/src/"
[ -d "$P/stubs/java" ] && cp -rs "$P/stubs/java/." "$B/src/"
shopt -s globstar nullglob
while read -r pat; do
  pat=$(echo "$pat" | sed 's/^[[:space:]]*//;s/[[:space:]]*$//')
  [ -z "$pat" ] && continue
  case "$pat" in \#*) continue;; esac
  (cd "$B/src" && for f in $pat; do rm -rf "$f"; done)
done <<< "$EXCLUDES"

# 2. AARs
mkdir -p "$B/classes" "$B/aar-x"
RES_ARGS=(); PKGS=$RPKGS
unjar() { # unzip a jar into the classes folder; 1 (warnings, an empty jar) and 11 (nothing matched) are fine
  local rc=0; unzip -q -o "$1" -d "$B/classes" -x 'META-INF/*' 2>/dev/null || rc=$?
  [ $rc = 0 ] || [ $rc = 1 ] || [ $rc = 11 ]
}
for aar in "$B"/aar/*.aar; do
  [ -e "$aar" ] || continue
  d="$B/aar-x/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -q -o "$aar" -d "$d"
  fi
  if [ -f "$d/classes.jar" ]; then unjar "$d/classes.jar"; fi
  for j in "$d"/libs/*.jar; do unjar "$j"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  pkg=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/package="//;s/"//')
  [ -n "$pkg" ] && PKGS="$PKGS $pkg"
done

# 3. R classes and the resource apk; the SQLite templates of res/raw are made from their schemas in
#    src/main/res/_db (aapt skips folders that start with "_")
mkdir -p "$B/generated-sources/r"
rm -rf "$B/res-db"; mkdir -p "$B/res-db/raw"
for s in "$P"/src/main/res/_db/*.sql; do sqlite3 "$B/res-db/raw/$(basename "$s" .sql)" < "$s"; done
ASSETS=(); [ -d "$P/src/main/assets" ] && ASSETS=(-A "$P/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$B/generated-sources/r" -M "$P/src/main/AndroidManifest.xml" \
  -S "$P/src/main/res" -S "$B/res-db" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(echo $PKGS | tr ' ' '\n' | sort -u | grep -v '^com.sellelor.uc$' | paste -sd:)" \
  -F "$B/resources.ap_"
mkdir -p "$B/test-classes/com/android/tools"
printf 'android_resource_apk=%s\nandroid_custom_package=com.sellelor.uc\n' "$B/resources.ap_" \
  > "$B/test-classes/com/android/tools/test_config.properties"

# 4. Thrift
mkdir -p "$B/generated-sources/thrift"
for t in "$P"/src/main/thrift/*.thrift; do
  [ -e "$t" ] && thrift --gen java:generated_annotations=suppress -out "$B/generated-sources/thrift" "$t"
done

# 5. native stand-ins
mkdir -p "$B/native"
for c in "$P"/stubs/native/*.c; do
  [ -e "$c" ] || continue
  gcc -shared -fPIC -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$B/native/lib$(basename "$c" .c).so" "$c"
done
exit 0
