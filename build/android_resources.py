#!/usr/bin/env python3
"""Android build steps Maven has no plugin for, run in generate-sources from the project root.

Unpacks the AARs that maven-dependency-plugin copied to target/aars, links src/main/res with their
res/ through Debian's aapt (R classes, the resources apk Robolectric loads), writes Robolectric's
test_config.properties, and makes the TLS keys and hosts file that the sensor server replacement
and the tests use.
"""
import glob, os, re, shutil, subprocess, zipfile

T = 'target'
FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'com.selmeto.seveninchambient'


def unpack(aar, classes):
    """Extracts an AAR to target/aar/NAME and its jars' classes into the classes folder."""
    out = os.path.join(T, 'aar', os.path.basename(aar)[:-4])
    shutil.rmtree(out, ignore_errors=True)
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    for jar in [os.path.join(out, 'classes.jar')] + glob.glob(os.path.join(out, 'libs', '*.jar')):
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/')])
    return out


def fix_res(res):
    """Rewrites the aapt2-era syntax that aapt v1 rejects."""
    for path in glob.glob(os.path.join(res, '*', '*.xml')):
        text = original = open(path, encoding='utf-8').read()
        folder = os.path.basename(os.path.dirname(path))
        if folder.startswith('values'):
            text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
            text = re.sub(r'<attr [^>]*name="android:[^>]*>',
                          lambda m: re.sub(r'\s+format="[^"]*"', '', m.group(0)), text)
        elif folder.startswith('layout'):
            text = re.sub(r'"@id/', '"@+id/', text)
        if text != original:
            open(path, 'w', encoding='utf-8').write(text)


def library_r(lib, symbols):
    """An R class for one AAR's package with its R.txt symbols and the app's ids."""
    manifest = open(os.path.join(lib, 'AndroidManifest.xml'), encoding='utf-8').read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    types = {}
    for line in open(os.path.join(lib, 'R.txt'), encoding='utf-8'):
        kind, rtype, name = line.split()[:3]
        if (rtype, name) in symbols:
            types.setdefault(rtype, []).append((kind, name, symbols[(rtype, name)]))
    src = ['package %s;' % package, 'public final class R {']
    for rtype, rows in sorted(types.items()):
        src.append('  public static final class %s {' % rtype)
        src += ['    public static %s %s = %s;' % (kind, name, value) for kind, name, value in rows]
        src.append('  }')
    src.append('}')
    folder = os.path.join(T, 'generated-sources', 'r', *package.split('.'))
    os.makedirs(folder, exist_ok=True)
    open(os.path.join(folder, 'R.java'), 'w', encoding='utf-8').write('\n'.join(src) + '\n')


def keys():
    """A self-signed key for sensors.example, its truststore and the hosts file for the tests."""
    folder = os.path.join(T, 'keys')
    if os.path.exists(os.path.join(folder, 'truststore.p12')):
        return
    os.makedirs(folder, exist_ok=True)
    run = lambda *args: subprocess.run(['keytool', *args], check=True, capture_output=True)
    store = os.path.join(folder, 'server.p12')
    run('-genkeypair', '-alias', 'server', '-keyalg', 'RSA', '-keysize', '2048', '-validity', '3650',
        '-dname', 'CN=sensors.example', '-ext', 'san=dns:sensors.example,dns:localhost,ip:127.0.0.1',
        '-storetype', 'PKCS12', '-keystore', store, '-storepass', 'changeit')
    run('-exportcert', '-alias', 'server', '-keystore', store, '-storepass', 'changeit',
        '-file', os.path.join(folder, 'server.cer'))
    run('-importcert', '-noprompt', '-alias', 'server', '-file', os.path.join(folder, 'server.cer'),
        '-storetype', 'PKCS12', '-keystore', os.path.join(folder, 'truststore.p12'), '-storepass', 'changeit')
    open(os.path.join(folder, 'hosts'), 'w').write('127.0.0.1 sensors.example localhost\n')


def main():
    classes, test_classes = os.path.join(T, 'classes'), os.path.join(T, 'test-classes')
    main_aars = sorted(glob.glob(os.path.join(T, 'aars', 'main', '*.aar')))
    names = {os.path.basename(a) for a in main_aars}
    libs = [unpack(a, classes) for a in main_aars]
    for aar in glob.glob(os.path.join(T, 'aars', 'test', '*.aar')):
        if os.path.basename(aar) not in names:
            unpack(aar, test_classes)
    with_res = [lib for lib in libs if os.path.isdir(os.path.join(lib, 'res'))]
    for lib in with_res:
        fix_res(os.path.join(lib, 'res'))

    r_dir, gen = os.path.join(T, 'generated-sources', 'r'), os.path.join(T, 'aapt')
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    os.makedirs(gen, exist_ok=True)
    apk = os.path.join(gen, 'resources.apk')
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id',
               '-M', 'src/main/AndroidManifest.xml', '-S', 'src/main/res']
    for lib in with_res:
        command += ['-S', os.path.join(lib, 'res')]
    command += ['-A', 'src/main/assets', '-I', FRAMEWORK, '-J', r_dir,
                '--output-text-symbols', gen, '-F', apk]
    subprocess.run(command, check=True)

    symbols = {}
    for line in open(os.path.join(gen, 'R.txt'), encoding='utf-8'):
        kind, rtype, name, value = line.rstrip('\n').split(' ', 3)
        symbols[(rtype, name)] = value
    for lib in libs:
        if os.path.exists(os.path.join(lib, 'R.txt')):
            library_r(lib, symbols)

    config = os.path.join(test_classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    root = os.path.abspath('.')
    open(os.path.join(config, 'test_config.properties'), 'w').write(
        'android_merged_manifest=%s/src/main/AndroidManifest.xml\n' % root +
        'android_resource_apk=%s/%s\n' % (root, apk) +
        'android_custom_package=%s\n' % PACKAGE)
    keys()


main()
