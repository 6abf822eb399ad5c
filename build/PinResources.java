/*
 * Writes res/values/public.xml and res/values/ids.xml so that aapt gives each resource the id
 * R.java already holds. It reads every decimal int field of R.java into a map keyed "class/field",
 * noting the nested class each field sits under. It then scans res for the resources that are
 * defined: file names in non-values folders, and named tags in values files. Each defined resource
 * is written with its R.java id in hex. Every id entry of R.java is also declared, and any defined
 * resource with no R.java id stops the build before either file is written.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: pins each resource defined in res to the id R.java gives it (res/values/public.xml),
 * and declares every id of R.java (res/values/ids.xml), so that aapt's resources match R.java.
 * A resource that res defines and R.java doesn't name fails the build. Usage: PinResources R.java res
 */
public class PinResources {
    private static final Pattern CLASS = Pattern.compile("static final class (\\w+)");
    private static final Pattern FIELD = Pattern.compile("static final int (\\w+) = (\\d+);");
    private static final Pattern VALUE = Pattern.compile(
            "<(string-array|integer-array|string|color|dimen|array|style|attr|item|drawable|integer|bool)(\\s[^>]*)>");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([\\w.]+)\"");
    private static final Pattern TYPE = Pattern.compile("\\btype=\"(\\w+)\"");

    public static void main(String[] args) throws IOException {
        // Keys look like "layout/feedback_page", taken from the last "static final class" line
        // seen before the field; LinkedHashMap keeps R.java's order for the ids.xml lines.
        Map<String, Long> ids = new LinkedHashMap<>();
        String type = null;
        for (String line : Files.readAllLines(Path.of(args[0]), StandardCharsets.UTF_8)) {
            Matcher c = CLASS.matcher(line);
            if (c.find()) type = c.group(1);
            Matcher f = FIELD.matcher(line);
            if (f.find()) ids.put(type + "/" + f.group(1), Long.parseLong(f.group(2)));
        }
        Path res = Path.of(args[1]);
        Path values = res.resolve("values");
        Files.createDirectories(values);
        // The old outputs are removed before the scan, so a previous ids.xml is not read back in
        // as a source of definitions.
        Files.deleteIfExists(values.resolve("public.xml"));
        Files.deleteIfExists(values.resolve("ids.xml"));

        TreeSet<String> defined = new TreeSet<>();
        List<String> idLines = new ArrayList<>();
        // Every "id/" key of R.java is counted as defined and gets an item line, so ids never fall
        // into the unknown list.
        ids.keySet().stream().filter(k -> k.startsWith("id/")).forEach(k -> {
            defined.add(k);
            idLines.add("    <item type=\"id\" name=\"" + k.substring(3) + "\"/>");
        });
        try (Stream<Path> dirs = Files.list(res)) {
            for (Path dir : (Iterable<Path>) dirs::iterator) {
                // The qualifier is dropped from the folder name, e.g. "drawable-hdpi" gives
                // "drawable".
                String dirType = dir.getFileName().toString().split("-")[0];
                try (Stream<Path> files = Files.list(dir)) {
                    for (Path file : (Iterable<Path>) files::iterator) {
                        String name = file.getFileName().toString();
                        if (!dirType.equals("values")) {
                            // The name is cut at the first dot, so "bg.9.png" in drawable-hdpi
                            // becomes "drawable/bg".
                            defined.add(dirType + "/" + name.substring(0, name.indexOf('.')));
                            continue;
                        }
                        Matcher v = VALUE.matcher(Files.readString(file, StandardCharsets.UTF_8));
                        while (v.find()) {
                            Matcher n = NAME.matcher(v.group(2));
                            if (!n.find()) continue;
                            String kind = v.group(1);
                            if (kind.equals("item")) {
                                Matcher t = TYPE.matcher(v.group(2));
                                if (!t.find()) continue; // an item of a style
                                kind = t.group(1);
                            }
                            // string-array, integer-array and array all become the "array" type,
                            // e.g. <string-array name="image_types"> gives "array/image_types".
                            if (kind.endsWith("array")) kind = "array";
                            defined.add(kind + "/" + n.group(1));
                        }
                    }
                }
            }
        }
        StringBuilder pub = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        List<String> unknown = new ArrayList<>();
        // The TreeSet walks the keys in sorted order, so public.xml lists types and names
        // alphabetically.
        for (String key : defined) {
            Long id = ids.get(key);
            if (id == null) {
                unknown.add(key);
                continue;
            }
            String[] parts = key.split("/");
            // The id is written in hex, e.g. 2131034112 becomes id="0x7f050000".
            pub.append("    <public type=\"").append(parts[0]).append("\" name=\"").append(parts[1])
                    .append("\" id=\"0x").append(Long.toHexString(id)).append("\"/>\n");
        }
        if (!unknown.isEmpty()) {
            System.err.println("Resources that R.java doesn't name: " + unknown);
            // The process exits before anything is written, so after a failure values holds
            // neither public.xml nor ids.xml.
            System.exit(1);
        }
        Files.writeString(values.resolve("public.xml"), pub + "</resources>\n");
        Files.writeString(values.resolve("ids.xml"), "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n"
                + String.join("\n", idLines) + "\n</resources>\n");
    }
}
