#!/usr/bin/env python3
"""Recomputes the list of left-out files in pom.xml: compiles the tree with javac, leaves out every file
that has an error, and repeats until the rest compiles. Run from the root after `mvn generate-sources`:
    python3 build/update-leftout.py
It prints the left-out files and their first errors; `mvn -Pleftout compile` prints all of them."""
import os, re, subprocess, sys, tempfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
ROOTS = ['src/main/java', 'stubs/java', 'target/generated-sources/r']
with tempfile.NamedTemporaryFile('r') as f:
    subprocess.run(['mvn', '-q', '-B', 'dependency:build-classpath', '-Dmdep.outputFile=' + f.name], cwd=ROOT, check=True)
    cp = f.read().strip()
cp += ':' + os.path.join(ROOT, 'target/aar-classes')
files = {}
for r in ROOTS:
    for d, _, fs in os.walk(os.path.join(ROOT, r)):
        for f in fs:
            if f.endswith('.java'):
                p = os.path.join(d, f)
                files[p] = os.path.relpath(p, os.path.join(ROOT, r))
out = []
first = {}
while True:
    keep = [p for p in files if files[p] not in out]
    with tempfile.TemporaryDirectory() as tmp:
        lst = os.path.join(tmp, 'files')
        open(lst, 'w').write('\n'.join(keep))
        res = subprocess.run(['javac', '-encoding', 'UTF-8', '-proc:none', '-nowarn', '-Xmaxerrs', '100000',
                              '-d', os.path.join(tmp, 'out'), '-cp', cp, '@' + lst], capture_output=True, text=True)
    bad = set()
    for m in re.finditer(r'^(/\S+\.java):\d+: error: (.*)$', res.stderr, re.M):
        if m.group(1) in files:
            bad.add(files[m.group(1)])
            first.setdefault(files[m.group(1)], m.group(2))
    if not bad:
        break
    out += sorted(bad)
    print(f'round: {len(bad)} files left out, {len(out)} in all', file=sys.stderr)
out.sort()
pom = open(os.path.join(ROOT, 'pom.xml')).read()
a = pom.index('<!-- LEFT-OUT'); a = pom.index('\n', a) + 1
b = pom.index('            <!-- END LEFT-OUT')
pom = pom[:a] + ''.join(f'            <exclude>{f}</exclude>\n' for f in out) + pom[b:]
open(os.path.join(ROOT, 'pom.xml'), 'w').write(pom)
for f in out:
    print(f'{f}: {first.get(f, "(names a left-out file)")}')
