#!/bin/bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied
# every aar to target/aars/<groupId>.<artifactId>-<version>.aar. Skips all work when up to date.
#   1. unzips each aar to target/aars/<name>/ and its classes.jar into target/classes
#      (target/classes is on the compile and the test classpath)
#   2. patches aapt2-only syntax in the unpacked aar resources (3 sed rules, idempotent)
#   3. runs Debian's aapt (v1) once: app res first (highest priority), then every aar's res as
#      overlays; R.java for the manifest package and the extra packages (full copies), and for
#      every aar package (its own R.txt symbols only);
#      a binary resources package target/resources.ap_ for Robolectric.
set -euo pipefail
shopt -s nullglob
basedir=$1 target=$2 extra_packages=$3 framework_res=$4

aars=$target/aars
classes=$target/classes
gen=$target/generated-sources/r
apk=$target/resources.ap_
[ -f "$framework_res" ] || { echo "missing $framework_res: apt-get install aapt android-framework-res" >&2; exit 1; }

# up to date? (nothing under the inputs is newer than the last resources.ap_)
if [ -f "$apk" ] && [ -d "$gen" ] && [ -f "$classes/.aar-classes" ] && [ -z "$(find "$basedir/src/main/AndroidManifest.xml" "$basedir/pom.xml" "$0" \
     "$basedir/src/main/res" "$basedir/src/main/assets" "$aars" -newer "$apk" -print -quit 2>/dev/null)" ]; then
  echo "android-res.sh: up to date"; exit 0
fi

mkdir -p "$classes"
res_args=()
if [ -d "$basedir/src/main/res" ]; then res_args=(-S "$basedir/src/main/res"); fi
lib_dirs=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$classes"; fi
  if [ -d "$dir/libs" ]; then
    for j in "$dir"/libs/*.jar; do unzip -qo "$j" -d "$classes"; done
  fi
  if [ -d "$dir/res" ]; then
    # aapt v1 rejects: <id name=".."/> (aapt2 shorthand), forward @id/ references in layouts,
    # and format="" on android: attrs declared inside several <declare-styleable>s.
    find "$dir/res" -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#"@id/#"@+id/#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then lib_dirs+=("$dir"); fi
done

assets_args=()
if [ -d "$basedir/src/main/assets" ]; then assets_args=(-A "$basedir/src/main/assets"); fi
extra_args=()
if [ -n "$extra_packages" ]; then extra_args=(--extra-packages "$extra_packages"); fi

touch "$classes/.aar-classes"
rm -rf "$gen" "$target/r-txt" && mkdir -p "$gen" "$target/r-txt"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$basedir/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets_args[@]}" \
  -I "$framework_res" \
  "${extra_args[@]}" \
  --output-text-symbols "$target/r-txt" \
  -J "$gen" -F "$apk"

# Library R classes (androidx.appcompat.R, com.google.android.material.R, ...): like the Android
# Gradle plugin, only the symbols listed in each aar's own R.txt, with the final ids from the app's
# R.txt. (aapt --extra-packages would copy all ~7000 symbols into every package: 2 MB per R.java.)
for dir in "${lib_dirs[@]}"; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  out=$gen/${pkg//.//}/R.java
  [ -f "$out" ] && continue            # manifest or --extra-packages package: already complete
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { k = $2 " " $3; t[k] = $1; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[k] = v; next }
    { k = $2 " " $3
      if (!(k in val)) { missing++; next }
      if (!($2 in body)) order[++n] = $2
      body[$2] = body[$2] "    public static final " t[k] " " $3 " = " val[k] ";\n" }
    END {
      printf "package %s;\n\npublic final class R {\n", pkg
      for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
      print "}"
      # symbols of older dependency versions that the resolved versions no longer have
      if (missing) printf "// %d symbols of the aar R.txt skipped: not in the final table (older dependency versions)\n", missing
    }' "$target/r-txt/R.txt" "$dir/R.txt" > "$out"
done
echo "android-res.sh: $(find "$gen" -name R.java | wc -l) R.java files, $apk"
