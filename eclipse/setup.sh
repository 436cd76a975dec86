#!/usr/bin/env bash
# eclipse/setup.sh CONFIGDIR [JAR...]: write CONFIGDIR/config.ini for an Eclipse 4.26 IDE workbench made of
# Debian's packages + target/syrerix.jar (+ the JARs given, e.g. the test fragment, which may not exist yet).
# The OSGi wrappers for Debian's jars are made once, in target/eclipse/wrap.
set -eo pipefail
E=$(dirname "$(readlink -f "$0")"); R=$(dirname "$E"); W=$R/target/eclipse/wrap
OUT=$(readlink -m "$1"); shift
if [ ! -f "$W/org.eclipse.swt_3.122.0.jar" ]; then
  rm -rf "$W.$$"; mkdir -p "$W.$$"; python3 "$E/bundles.py" wrap "$W.$$"; rm -rf "$W"; mv "$W.$$" "$W"
fi
rm -rf "$OUT"; mkdir -p "$OUT"
python3 "$E/bundles.py" closure "$W" org.eclipse.ui.ide.application org.eclipse.ui.editors org.eclipse.ui.views \
  org.eclipse.e4.ui.workbench.addons.swt org.eclipse.e4.ui.css.swt.theme org.eclipse.e4.ui.swt.gtk org.eclipse.equinox.event \
  org.apache.felix.scr org.osgi.util.function org.eclipse.osgi "$R/target/syrerix.jar" > "$OUT/closure.txt"
if grep -E '^(MISSING|VERSION-MISMATCH)' "$OUT/closure.txt" >&2; then echo "eclipse/setup.sh: bundle set incomplete" >&2; exit 2; fi
declare -A START=([org.apache.felix.scr]=@2:start [org.eclipse.equinox.common]=@2:start [org.eclipse.equinox.event]=@2:start [org.eclipse.core.runtime]=@start)
{
  echo "osgi.framework=file:$(awk '$2=="org.eclipse.osgi"{print $4}' "$OUT/closure.txt")"
  printf 'osgi.bundles='
  { while read -r tag bsn ver path; do
      [ "$bsn" != org.eclipse.osgi ] && echo "reference:file:$path${START[$bsn]:-}"
    done < <(grep ^NEED "$OUT/closure.txt")
    for j in "$@"; do echo "reference:file:$(readlink -m "$j")"; done; } | sed '$!s/$/,\\/'
  echo "osgi.bundles.defaultStartLevel=4"
  echo "eclipse.application=org.eclipse.ui.ide.workbench"
  echo "osgi.configuration.cascaded=false"
  echo "eclipse.pluginCustomization=$E/plugin_customization.ini"
} > "$OUT/config.ini"
