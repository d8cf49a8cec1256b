// Points the class files under a folder at androidx instead of the old support library: the
// support names in their constant pools (class names, descriptors, signatures) are rewritten by
// the table below, as Gradle's Jetifier does for an AAR built against the support library
// (SmartRefreshLayout's kernel). Run: java libs/Jetify.java <folder>
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class Jetify {
    /**
     * Each pair is a prefix and its replacement, applied in this order to every Utf8 constant with
     * String.replace. A prefix therefore also moves longer names, so NestedScrollingChild follows
     * NestedScrolling, and Landroid/support/v4/view/ViewCompat; becomes
     * Landroidx/core/view/ViewCompat;. No replacement contains any prefix, so a second run over
     * the same folder changes nothing.
     */
    private static final String[][] NAMES = {
            {"android/support/annotation/", "androidx/annotation/"},
            {"android/support/design/widget/AppBarLayout", "com/google/android/material/appbar/AppBarLayout"},
            {"android/support/design/widget/CoordinatorLayout", "androidx/coordinatorlayout/widget/CoordinatorLayout"},
            {"android/support/v4/content/ContextCompat", "androidx/core/content/ContextCompat"},
            {"android/support/v4/view/NestedScrolling", "androidx/core/view/NestedScrolling"},
            {"android/support/v4/view/ScrollingView", "androidx/core/view/ScrollingView"},
            {"android/support/v4/view/ViewCompat", "androidx/core/view/ViewCompat"},
            {"android/support/v4/view/ViewPager", "androidx/viewpager/widget/ViewPager"},
            {"android/support/v4/widget/NestedScrollView", "androidx/core/widget/NestedScrollView"},
            {"android/support/v7/widget/RecyclerView", "androidx/recyclerview/widget/RecyclerView"},
    };

    /**
     * Takes the folder as args[0] and rewrites every .class file under it in place. The first file
     * that fails to parse stops the run, and files before it stay rewritten.
     */
    public static void main(String[] args) throws IOException {
        List<Path> classes;
        // The walk is collected and closed before any file is written.
        try (Stream<Path> files = Files.walk(Path.of(args[0]))) {
            classes = files.filter(p -> p.toString().endsWith(".class")).collect(Collectors.toList());
        }
        for (Path p : classes) {
            Files.write(p, rewrite(Files.readAllBytes(p)));
        }
    }

    private static byte[] rewrite(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new java.io.ByteArrayInputStream(bytes));
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(buffer);
        // Copies the magic number unchanged.
        out.writeInt(in.readInt());
        // Copies the minor and major version, read together as one int, unchanged.
        out.writeInt(in.readInt());
        // The count is one more than the number of entries because slot 0 is unused, which is why
        // the loop starts at 1.
        int count = in.readUnsignedShort();
        out.writeShort(count);
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    // A Utf8 entry is a u2 byte length followed by modified UTF-8, the same layout
                    // readUTF and writeUTF use. A renamed constant therefore gets its new length
                    // written.
                    String text = in.readUTF();
                    for (String[] name : NAMES) {
                        text = text.replace(name[0], name[1]);
                    }
                    out.writeUTF(text);
                    break;
                // The remaining tags have fixed sizes and hold no text, so their bytes pass
                // through. These tags carry a u2 index, tag 15 carries a u1 kind and a u2 index,
                // and the next group carries four bytes.
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                case 5: case 6:
                    out.writeLong(in.readLong());
                    // Long and Double take two pool slots, so the index skips the next one.
                    i++;
                    break;
                default:
                    throw new IOException("constant pool tag " + tag);
            }
        }
        // Everything after the pool refers to it only by index, and no entry was added or removed,
        // so the rest is copied byte for byte.
        in.transferTo(out);
        return buffer.toByteArray();
    }
}
