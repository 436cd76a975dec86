#!/usr/bin/env python3
"""OSGi helpers for Debian 12's Eclipse 4.26 jars (adapted from the eclipse-host recipe).
  bundles.py wrap OUTDIR            wrapper bundles for Debian jars without an OSGi manifest (osgi.cmpn,
                                    bcprov, bcpg) + a copy of Debian's SWT jar with a corrected manifest
  bundles.py closure WRAPDIR ROOT.. transitive closure (Require-Bundle, Import-Package, Fragment-Host) of
                                    the roots (bundle names or jar paths); prints NEED bsn ver path lines,
                                    then MISSING / VERSION-MISMATCH lines for what does not fit"""
import glob, os, sys, zipfile

def fold(l):  # manifest lines: 72 bytes, continuation lines start with a space
    b = l.encode(); r = [b[:72]]; b = b[72:]
    while b: r.append(b' ' + b[:71]); b = b[71:]
    return b'\r\n'.join(r)

def write(out, hdrs, entries):
    with zipfile.ZipFile(out, 'w', zipfile.ZIP_DEFLATED) as o:
        o.writestr('META-INF/MANIFEST.MF', b'\r\n'.join(fold(l) for l in ['Manifest-Version: 1.0', 'Bundle-ManifestVersion: 2'] + hdrs) + b'\r\n\r\n')
        for n, data in entries: o.writestr(n, data)

def pkg(n): return os.path.dirname(n).replace('/', '.')

def wrap(outdir):
    j = lambda p: sorted(glob.glob('/usr/share/java/' + p))[0]
    cmpn = j('osgi.cmpn-*.jar')
    for bsn, ver, prefix, jar in [('org.osgi.service.event', '1.4.0', 'org.osgi.service.event', cmpn),
                                  ('org.osgi.service.prefs', '1.1.1', 'org.osgi.service.prefs', cmpn),
                                  ('org.osgi.util.function', '1.1.0', 'org.osgi.util.function', cmpn),
                                  ('org.osgi.util.promise', '1.1.0', 'org.osgi.util.promise', cmpn),
                                  ('bcprov', '1.72.0', 'org.bouncycastle', j('bcprov-1*.jar')),
                                  ('bcpg', '1.72.0', 'org.bouncycastle', j('bcpg-1*.jar'))]:
        z = zipfile.ZipFile(jar)
        names = [n for n in z.namelist() if not n.endswith('/') and not n.startswith('META-INF/')
                 and (pkg(n) + '.').startswith(prefix + '.')]
        pkgs = sorted({pkg(n) for n in names if n.endswith('.class')})
        write('%s/%s_%s.jar' % (outdir, bsn, ver),
              ['Bundle-SymbolicName: ' + bsn, 'Bundle-Version: ' + ver, 'Bundle-Name: %s (wrapped Debian jar)' % bsn,
               'Export-Package: ' + ','.join('%s;version="%s"' % (p, ver) for p in pkgs), 'DynamicImport-Package: *'],
              ((n, z.read(n)) for n in names))
    # Debian's SWT jar says Bundle-Version 3.114.100 (it is 3.122.0) and exports no internal packages
    z = zipfile.ZipFile(os.path.realpath('/usr/share/java/swt4.jar'))
    pkgs = sorted({pkg(n) for n in z.namelist() if n.endswith('.class')})
    exp = [p + (';x-friends:="org.eclipse.ui"' if p == 'org.eclipse.swt.internal' else ';x-internal:=true' if '.internal' in p else '') for p in pkgs]
    write(outdir + '/org.eclipse.swt_3.122.0.jar',
          ['Bundle-Name: Standard Widget Toolkit (Debian, manifest fixed)', 'Bundle-SymbolicName: org.eclipse.swt',
           'Bundle-Version: 3.122.0', 'Bundle-Localization: plugin', 'Eclipse-ExtensibleAPI: true',
           'DynamicImport-Package: org.eclipse.swt.accessibility2, org.mozilla.xpcom',
           'Export-Package: ' + ','.join(exp), 'SWT-WS: gtk'],
          ((i, z.read(i.filename)) for i in z.infolist() if i.filename.upper() != 'META-INF/MANIFEST.MF' and not i.filename.endswith('/')))

def split(s, sep):  # split at sep outside double quotes
    out, cur, q = [], '', False
    for c in s:
        if c == '"': q = not q
        if c == sep and not q: out.append(cur.strip()); cur = ''
        else: cur += c
    return out + [cur.strip()] if cur.strip() else out

def clauses(h):  # [(name, {attr: value})]
    r = []
    for c in split(h or '', ','):
        parts = split(c, ';')
        a = {k.strip().rstrip(':'): v.strip().strip('"') for k, v in (p.split('=', 1) for p in parts if '=' in p)}
        r += [(n, a) for n in parts if '=' not in n]
    return r

def info(path):
    try: data = zipfile.ZipFile(path).read('META-INF/MANIFEST.MF').decode('utf-8', 'replace')
    except Exception: return None
    h, cur = {}, None
    for l in data.replace('\r', '').split('\n'):
        if l.startswith(' ') and cur: h[cur] += l[1:]
        elif ':' in l: cur, v = l.split(':', 1); cur = cur.strip(); h[cur] = v.strip()
    if 'Bundle-SymbolicName' not in h: return None
    return {'path': path, 'bsn': h['Bundle-SymbolicName'].split(';')[0].strip(), 'ver': h.get('Bundle-Version', '0'),
            'exports': {n: a.get('version', '0') for n, a in clauses(h.get('Export-Package'))},
            'imports': [(n, a.get('version', ''), a.get('resolution', '')) for n, a in clauses(h.get('Import-Package'))],
            'requires': [(n, a.get('bundle-version', ''), a.get('resolution', '')) for n, a in clauses(h.get('Require-Bundle'))],
            'host': h.get('Fragment-Host')}

def pv(s):
    p = (s or '0').split('.')
    return tuple(int(x) if x.isdigit() else 0 for x in (p + ['0'] * 3)[:3]) + (p[3] if len(p) > 3 else '',)

def inrange(v, r):
    if not r: return True
    if r[0] not in '[(': return pv(v) >= pv(r)
    lo, hi = r[1:-1].split(','); x = pv(v)
    return (x >= pv(lo) if r[0] == '[' else x > pv(lo)) and (x <= pv(hi) if r[-1] == ']' else x < pv(hi))

JDK = ('java.', 'javax.xml', 'javax.annotation.processing', 'org.xml.sax', 'org.w3c.dom', 'javax.swing', 'javax.crypto',
       'javax.net', 'javax.security', 'javax.naming', 'javax.management', 'javax.script', 'javax.accessibility', 'javax.imageio',
       'javax.print', 'javax.sound', 'javax.sql', 'javax.lang.model', 'javax.tools', 'org.ietf', 'javax.transaction.xa', 'javax.rmi')

def closure(wrapdir, roots):
    idx, seen = {}, set()
    jars = [r for r in roots if r.endswith('.jar')] + [os.path.join(d, f) for d in (wrapdir, '/usr/share/java', '/usr/lib/java')
                                                       for f in sorted(os.listdir(d)) if f.endswith('.jar')]
    for f in jars:
        rp = os.path.realpath(f)
        if rp in seen: continue
        seen.add(rp); d = info(rp)
        if d and d['bsn'] not in idx: idx[d['bsn']] = d
    roots = [info(os.path.realpath(r))['bsn'] if r.endswith('.jar') else r for r in roots]
    exp = {}
    for b, d in idx.items():
        for p in d['exports']: exp.setdefault(p, []).append(b)
    sysexp = set(idx['org.eclipse.osgi']['exports'])
    need, todo, out = [], list(roots), []
    while todo:
        b = todo.pop()
        if b in need: continue
        if b not in idx: out.append('MISSING bundle ' + b); continue
        need.append(b); d = idx[b]
        for r, v, res in d['requires']:
            if res != 'optional' and r not in ('system.bundle', 'org.eclipse.osgi'): todo.append(r)
        for p, v, res in d['imports']:
            if res == 'optional' or p.startswith(JDK) or p in sysexp: continue
            prov = exp.get(p)
            if not prov: out.append('MISSING package %s (for %s)' % (p, b))
            elif not any(x in need or x in todo for x in prov): todo.append(prov[0])
        if d['host'] and d['host'].split(';')[0] not in ('system.bundle', 'org.eclipse.osgi'): todo.append(d['host'].split(';')[0])
    for b in need:
        d = idx[b]
        for r, v, res in d['requires']:
            if r in need and not inrange(idx[r]['ver'], v): out.append('VERSION-MISMATCH %s requires %s %s, have %s' % (b, r, v, idx[r]['ver']))
        for p, v, res in d['imports']:
            prov = [x for x in exp.get(p, []) if x in need]
            if prov and not any(inrange(idx[x]['exports'][p], v) for x in prov): out.append('VERSION-MISMATCH %s imports %s %s' % (b, p, v))
    for b in sorted(need): print('NEED', b, idx[b]['ver'], idx[b]['path'])
    for l in out: print(l)

if __name__ == '__main__':
    wrap(sys.argv[2]) if sys.argv[1] == 'wrap' else closure(sys.argv[2], sys.argv[3:])
