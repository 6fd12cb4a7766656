#!/usr/bin/env python3
"""Recomputes compile-excludes.txt: the sources that don't compile yet.

Run from the repository root: python3 build-tools/update_excludes.py
It copies the tree to target/update-excludes (so that work in progress can go on meanwhile), compiles it staged again and
again, and keeps out only the files the compilers name in their errors (after a first pass that also leaves out the files
that use a failing file's classes, to get there in fewer rounds). Lines '!path' (left out for good) are kept as they are.
Each round is a `mvn -o compile` of the copy, so it takes a while (about a minute a round). With --quick it starts from
the present list and only adds what fails (no file comes back in): a few rounds, after a small change.
"""
import collections, os, re, shutil, subprocess, sys

ROOT = os.getcwd()
SNAP = os.path.join(ROOT, 'target', 'update-excludes')
SRC = os.path.join(SNAP, 'src', 'main', 'java')
STUBS = os.path.join(SNAP, 'stubs')
EXCLUDES = 'compile-excludes.txt'
HEADER = """# Sources under src/main/java that don't compile yet (staged build): one path or ant-style pattern a line
# ('**' any dirs, '*' any chars but '/', '?' one char, 'dir/' a whole folder). A file leaves the list once it compiles;
# `mvn compile -Pall` ignores the list and prints every error. build-tools/update_excludes.py recomputes the list.
# A line '!path' is left out for good (README says why) and stays out of the whole-tree compile too.
"""


def copy_tree():
    shutil.rmtree(SNAP, ignore_errors=True)
    ignore = shutil.ignore_patterns('target', '.git')
    os.makedirs(SNAP)
    for name in os.listdir(ROOT):
        if name in ('target', '.git'):
            continue
        src = os.path.join(ROOT, name)
        if os.path.isdir(src):
            shutil.copytree(src, os.path.join(SNAP, name), ignore=ignore, symlinks=True)
        else:
            shutil.copy2(src, SNAP)
    for module in ('android-libs', 'android-test-libs'):  # their unpacked AARs, built before
        target = os.path.join(ROOT, module, 'target')
        if os.path.isdir(target):
            shutil.copytree(target, os.path.join(SNAP, module, 'target'), symlinks=True)


def glob(pattern):
    if pattern.endswith('/'):
        pattern += '**'
    regex, i = '', 0
    while i < len(pattern):
        if pattern.startswith('**/', i):
            regex, i = regex + '(?:.*/)?', i + 3
        elif pattern.startswith('**', i):
            regex, i = regex + '.*', i + 2
        else:
            c = pattern[i]
            regex += '[^/]*' if c == '*' else '[^/]' if c == '?' else re.escape(c)
            i += 1
    return regex


def sources():
    files = {}
    for root in (SRC, STUBS):
        for d, _, fs in os.walk(root):
            for f in fs:
                if f.endswith(('.java', '.kt')):
                    files[os.path.relpath(os.path.join(d, f), root)] = os.path.join(d, f)
    return files


def main():
    if not os.path.isdir(os.path.join(ROOT, 'android-libs', 'target', 'android-res')):
        sys.exit('build once first (mvn test): the unpacked libraries are needed')
    for_good, listed = set(), []
    if os.path.exists(EXCLUDES):
        for line in open(EXCLUDES):
            line = line.split('#', 1)[0].strip()
            if line.startswith('!'):
                for_good.add(line[1:].strip())
            elif line:
                listed.append(line)
    copy_tree()
    paths = sources()
    files = sorted(paths)
    text = {f: open(paths[f], encoding='utf-8', errors='replace').read() for f in files}
    pkg = {}
    for f in files:
        m = re.search(r'^\s*package\s+([\w.]+)', text[f], re.M)
        pkg[f] = m.group(1) if m else ''
    imports = {f: set(re.findall(r'^\s*import\s+([\w.$`]+)', text[f], re.M)) for f in files}
    tokens = {f: set(re.findall(r'[A-Za-z_$][\w$]*', text[f])) for f in files}
    declared = {}
    for f in files:
        names = set(re.findall(r'^(?:(?:public|internal|private|abstract|final|open|sealed|data|enum|annotation|inline|value)\s+)*'
                               r'(?:class|interface|object|@interface|typealias)\s+`?([\w$]+)', text[f], re.M))
        base = os.path.basename(f).rsplit('.', 1)[0]
        names |= {base, base + 'Kt'}
        if f.endswith('.kt'):
            names |= set(re.findall(r'^(?:(?:private|internal|inline)\s+)?(?:fun|val|var|const val)\s+(?:<[^>]*>\s*)?(?:[\w.<>?]+\.)?(\w+)', text[f], re.M))
        declared[f] = names

    def users(out):
        found = set()
        for f in files:
            if f in out:
                continue
            for e in out:
                p = pkg[e]
                if any(n in tokens[f] and (pkg[f] == p or p + '.' + n in imports[f] or p + '.*' in imports[f]
                                           or any(i.startswith(p + '.' + n + '.') or i.startswith(p + '.' + n + '$') for i in imports[f]))
                       for n in declared[e]):
                    found.add(f)
                    break
        return found

    out = {f for f in files for p in for_good if re.fullmatch(glob(p), f)}
    # javac stops with a NullPointerException, naming no file, on an import of a library's nested class by binary name
    for f in files:
        if f.endswith('.java') and any('$' in i and i.replace('.', '/') + '.java' not in paths for i in imports[f]):
            out.add(f)
    seed, named = set(out), set()
    error = re.compile(r'(?:file://)?' + re.escape(SNAP) + r'/app/target/staged-src/([^:\[]+\.(?:kt|java))')

    def compile_once():
        with open(os.path.join(SNAP, EXCLUDES), 'w') as fh:
            fh.write(''.join(x + '\n' for x in sorted(out)))
        r = subprocess.run(['mvn', '-B', '-o', '-q', 'compile', '-Djavac.maxerrs=100000'], cwd=SNAP,
                           capture_output=True, text=True, env=dict(os.environ, MAVEN_OPTS=''))
        return r.returncode, set(m.group(1) for m in error.finditer(r.stdout)), r.stdout

    quick = '--quick' in sys.argv
    if quick:
        out |= {f for f in files for p in listed if re.fullmatch(glob(p), f)}
    for phase in ((2,) if quick else (1, 2)):
        if phase == 2 and not quick:
            out = seed | named  # only what the compilers named stays out
        for rnd in range(100):
            while phase == 1:
                more = users(out)
                if not more:
                    break
                out |= more
            rc, bad, log = compile_once()
            print(f'phase {phase} round {rnd}: {len(out)} of {len(files)} left out, {len(bad - out)} more failing', flush=True)
            if rc == 0:
                break
            if not bad - out:
                sys.exit(log[-4000:] + '\nupdate_excludes: the build fails without naming a new file')
            out |= bad
            named |= bad

    # fold folders whose every file is out into 'dir/'
    src_files = [f for f in files if os.path.exists(os.path.join(SRC, f))]
    under = collections.defaultdict(list)
    for f in src_files:
        parts = f.split('/')
        for i in range(1, len(parts)):
            under['/'.join(parts[:i])].append(f)
    whole = {d for d, fs in under.items() if all(x in out for x in fs)}
    lines, covered = [], set()
    for d in sorted(whole):
        if '/'.join(d.split('/')[:-1]) not in whole:
            lines.append(d + '/')
            covered |= set(under[d])
    gone = {f for f in files for p in for_good if re.fullmatch(glob(p), f)}
    lines += sorted(f for f in out if f in src_files and f not in covered and f not in gone)
    with open(EXCLUDES, 'w') as fh:
        fh.write(HEADER + ''.join('!' + x + '\n' for x in sorted(for_good)) + '# not compiling yet:\n' + ''.join(x + '\n' for x in lines))
    print(f'{EXCLUDES}: {len(src_files) - len([f for f in src_files if f in out])} of {len(src_files)} sources compile')


if __name__ == '__main__':
    main()
