// Android build steps Maven lacks (run by gmavenplus in generate-sources): unpack the AARs onto the
// class path, compile the resources with Debian's aapt into R classes and resources.ap_, write the
// libraries' R classes and Robolectric's test_config.properties.
import groovy.xml.XmlSlurper
import java.util.zip.ZipFile

def base = new File(project.basedir as String)
def target = new File(project.build.directory as String)
def classes = new File(project.build.outputDirectory as String)
def testClasses = new File(project.build.testOutputDirectory as String)
def frameworkRes = project.properties['android.jar']

def unzip = { File zip, File dest, Closure accept ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            if (e.directory || !accept(e.name)) return
            def out = new File(dest, e.name)
            out.parentFile.mkdirs()
            out.withOutputStream { os -> os << z.getInputStream(e) }
        }
    }
}

// aapt1 (API 29) cannot read some resources of newer AARs: rewrite them once after unpacking
// (forward @id references in layouts become @+id).
def rewriteRes = { File res ->
    res.eachDir { dir ->
        def v = (dir.name =~ /-v(\d+)$/)
        if (v.find() && (v.group(1) as int) > 29) { dir.deleteDir(); return }
        if (dir.name.startsWith('layout')) {
            dir.eachFileMatch(~/.*\.xml/) { f -> f.setText(f.getText('UTF-8').replace('"@id/', '"@+id/'), 'UTF-8') }
        }
        if (!dir.name.startsWith('values')) return
        dir.eachFileMatch(~/.*\.xml/) { f ->
            def t = f.getText('UTF-8')
            def n = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                     .replaceAll(/(<attr name="android:[^"]+")\s+format="[^"]*"/, '$1')
                     .replaceAll(/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/, '<attr $1')
                     .replaceAll(/<dimen name="([^"]+)">([^<]*%)<\/dimen>/, '<item type="dimen" format="fraction" name="$1">$2</item>')
            if (n != t) f.setText(n, 'UTF-8')
        }
    }
}

def libs = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(target, "aar/${a.groupId}_${a.artifactId}-${a.version}")
    if (!new File(dir, '.done').exists()) {
        dir.deleteDir()
        unzip(a.file, dir) { true }
        if (new File(dir, 'res').isDirectory()) rewriteRes(new File(dir, 'res'))
        new File(dir, '.done').text = ''
    }
    def dest = a.scope == 'test' ? testClasses : classes
    def jars = [new File(dir, 'classes.jar')] + (new File(dir, 'libs').listFiles()?.findAll { it.name.endsWith('.jar') } ?: [])
    def stamp = new File(dest, ".aar/${dir.name}")
    if (!stamp.exists()) {
        jars.findAll { it.exists() }.each { unzip(it, dest) { n -> n.endsWith('.class') || !n.startsWith('META-INF/') } }
        stamp.parentFile.mkdirs(); stamp.text = ''
    }
    def pkg = new XmlSlurper().parse(new File(dir, 'AndroidManifest.xml')).@package.text()
    libs << [dir: dir, pkg: pkg]
}

// Assets: the app's own win over the libraries'.
def assets = new File(target, 'merged-assets')
assets.deleteDir(); assets.mkdirs()
(libs.collect { new File(it.dir, 'assets') } + [new File(base, 'src/main/assets')]).findAll { it.isDirectory() }.each { src ->
    src.eachFileRecurse { f ->
        if (f.isFile()) { def out = new File(assets, src.toPath().relativize(f.toPath()).toString()); out.parentFile.mkdirs(); out.bytes = f.bytes }
    }
}

def rDir = new File(target, 'generated-sources/r')
def symbols = new File(target, 'symbols')
[rDir, symbols].each { it.deleteDir(); it.mkdirs() }
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '-M', "$base/src/main/AndroidManifest.xml", '-I', frameworkRes,
           '-J', rDir.path, '--output-text-symbols', symbols.path, '-F', "$target/resources.ap_",
           '--extra-packages', 'com.lannelix', '-S', "$base/src/main/res"]
libs.each { if (new File(it.dir, 'res').isDirectory()) cmd += ['-S', "${it.dir}/res"] }
cmd += ['-A', assets.path]
def proc = cmd.execute()
def err = new StringBuffer()
proc.consumeProcessOutput(err, err)
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n$err")

// Library R classes: each AAR's symbols, valued as the app's R.txt has them.
def values = [:]
new File(symbols, 'R.txt').eachLine { l ->
    def p = l.split(' ', 4)
    values["${p[1]} ${p[2]}"] = l
}
def libR = new File(target, 'generated-sources/libr')
libR.deleteDir()
libs.findAll { it.pkg && new File(it.dir, 'R.txt').exists() && !(it.pkg in ['com.threestar.gallery', 'com.lannelix']) }.unique { it.pkg }.each { lib ->
    def types = [:].withDefault { [] }
    new File(lib.dir, 'R.txt').eachLine { l ->
        def p = l.split(' ', 4)
        def v = values["${p[1]} ${p[2]}"]
        if (v) { def q = v.split(' ', 4); types[p[1]] << "public static ${q[0]} ${q[2]} = ${q[3].trim()};" }
    }
    def out = new File(libR, lib.pkg.replace('.', '/') + '/R.java')
    out.parentFile.mkdirs()
    out.text = "package ${lib.pkg};\npublic final class R {\n" +
            types.collect { t, ls -> "public static final class $t {\n" + ls.join('\n') + "\n}" }.join('\n') + "\n}\n"
}

[rDir, libR, new File(base, 'stubs')].each { project.addCompileSourceRoot(it.path) }

def config = new File(testClasses, 'com/android/tools/test_config.properties')
config.parentFile.mkdirs()
config.text = "android_resource_apk=$target/resources.ap_\nandroid_merged_manifest=$base/src/main/AndroidManifest.xml\nandroid_custom_package=com.threestar.gallery\n"
