#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): what the Android Gradle plugin would do, for Robolectric.

1. unpacks every AAR that Maven copied to target/aars (jetifying the two pre-AndroidX ones first);
2. copies each res/ dir, rewriting AAPT2-only syntax that Debian's aapt (AAPT1) rejects;
3. links the app's res/ with the libraries' res/ into target/resources.ap_ and one R.java per package;
   R.navigation gets the ids of the graphs kept in res/xml/ (aapt has no navigation type);
4. puts the AARs' classes.jar and libs/*.jar beside the app's classes (target/classes);
5. writes com/android/tools/test_config.properties, which Robolectric reads.
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
T = os.path.join(BASE, 'target')
AARS = os.path.join(T, 'aars')
UNPACKED = os.path.join(T, 'aar')
RES = os.path.join(T, 'aar-res')
GEN = os.path.join(T, 'generated-sources', 'aapt')
CLASSES = os.path.join(T, 'classes')
APP = 'com.zendafen.saphira.musicplayer'
JETIFY = ('library-3.4.0', 'ucrop-2.2.0')
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'


def fix_res(src, dst):
    """AAPT1 wants <item type="id">, no format on framework attrs in styleables, and ids declared before use."""
    if os.path.exists(dst):
        shutil.rmtree(dst)
    shutil.copytree(src, dst)
    for root, _, files in os.walk(dst):
        values = os.path.basename(root).startswith('values')
        for f in files:
            if not f.endswith('.xml'):
                continue
            p = os.path.join(root, f)
            s = o = open(p, encoding='utf-8').read()
            if values:
                s = re.sub(r'<id(\s[^>]*?)\s*/>', r'<item type="id"\1/>', s)
                s = re.sub(r'<id(\s[^>]*?)>\s*</id>', r'<item type="id"\1/>', s)
                s = re.sub(r'<attr\b[^>]*\bname="android:[^"]*"[^>]*?/?>',
                           lambda m: re.sub(r'\sformat="[^"]*"', '', m.group(0)), s)
            else:
                s = s.replace('"@id/', '"@+id/')
            if s != o:
                open(p, 'w', encoding='utf-8').write(s)


def package_of(manifest):
    m = re.search(r'package="([^"]+)"', open(manifest, encoding='utf-8').read())
    return m.group(1) if m else None


def unpack():
    libs = []
    jetifier = os.path.join(T, 'jetifier', '*')
    for aar in sorted(glob.glob(os.path.join(AARS, '*.aar'))):
        name = os.path.basename(aar)[:-4]
        out = os.path.join(UNPACKED, name)
        if not os.path.isdir(out):
            src = aar
            if name in JETIFY:
                src = os.path.join(T, name + '-jetified.aar')
                subprocess.run(['java', '-cp', jetifier, os.path.join(BASE, 'build', 'Jetify.java'), aar, src],
                               check=True)
            with zipfile.ZipFile(src) as z:
                z.extractall(out)
        libs.append((name, out))
    return libs


def link(libs):
    res_dirs, packages = [], []
    app_res = os.path.join(RES, '_app')
    fix_res(os.path.join(BASE, 'src', 'main', 'res'), app_res)
    for name, out in libs:
        pkg = package_of(os.path.join(out, 'AndroidManifest.xml'))
        res = os.path.join(out, 'res')
        if os.path.isdir(res) and os.listdir(res):
            dst = os.path.join(RES, name)
            fix_res(res, dst)
            res_dirs += ['-S', dst]
        if pkg and pkg != APP and pkg not in packages:
            packages.append(pkg)
    if os.path.exists(GEN):
        shutil.rmtree(GEN)
    os.makedirs(GEN)
    cmd = ['aapt', 'package', '-f', '-m', '-M', os.path.join(BASE, 'src', 'main', 'AndroidManifest.xml'),
           '-S', app_res] + res_dirs + ['--auto-add-overlay', '-I', FRAMEWORK, '-J', GEN,
                                       '-F', os.path.join(T, 'resources.ap_'),
                                       '--extra-packages', ':'.join(packages)]
    assets = os.path.join(BASE, 'src', 'main', 'assets')
    if os.path.isdir(assets):
        cmd += ['-A', assets]
    subprocess.run(cmd, check=True)
    add_navigation(os.path.join(GEN, *APP.split('.'), 'R.java'),
                   os.listdir(os.path.join(BASE, 'src', 'main', 'res', 'xml')))


def add_navigation(r_java, xml_files):
    """The graphs live in res/xml/ (aapt rejects res/navigation/): R.navigation.x gets the id of R.xml.x."""
    s = open(r_java, encoding='utf-8').read()
    graphs = sorted(f[:-4] for f in xml_files if f.startswith('nav_graph'))
    fields = ''.join(f'        public static final int {g}=R.xml.{g};\n' for g in graphs)
    i = s.rindex('}')
    s = s[:i] + '    public static final class navigation {\n' + fields + '    }\n' + s[i:]
    open(r_java, 'w', encoding='utf-8').write(s)


def classes(libs):
    os.makedirs(CLASSES, exist_ok=True)
    for _, out in libs:
        for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
            if not os.path.isfile(jar):
                continue
            with zipfile.ZipFile(jar) as z:
                for n in z.namelist():
                    if not n.startswith('META-INF/') and not n.endswith('/'):
                        z.extract(n, CLASSES)


def test_config():
    d = os.path.join(CLASSES, 'com', 'android', 'tools')
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, 'test_config.properties'), 'w') as f:
        f.write(f'android_resource_apk={os.path.join(T, "resources.ap_")}\n')
        f.write(f'android_merged_manifest={os.path.join(BASE, "src", "main", "AndroidManifest.xml")}\n')
        f.write(f'android_merged_assets={os.path.join(BASE, "src", "main", "assets")}\n')
        f.write(f'android_custom_package={APP}\n')


def main():
    libs = unpack()
    link(libs)
    stamp = os.path.join(T, 'aar-classes.done')
    if not os.path.exists(stamp):
        classes(libs)
        open(stamp, 'w').close()
    test_config()


if __name__ == '__main__':
    sys.exit(main())
