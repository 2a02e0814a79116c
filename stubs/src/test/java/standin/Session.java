// Not a stand-in: the test support that the plugins' tests share (through the stubs' test-jar).
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * What the plugins' tests drive: stand-in servers started one after another on the same folder with
 * the plugin of the module under test (its target/classes), and what they print, read line by line.
 */
public class Session {
    private final File root;
    private final String plugin;
    private final boolean vault;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;

    public Session(File root, String plugin, boolean vault) {
        this.root = root;
        this.plugin = plugin;
        this.vault = vault;
    }

    /** Starts a new server and plays the lines; returns what it printed. */
    public String start(String... lines) throws Exception {
        server = new StandInServer(root, new PrintStream(out, true, "UTF-8"), vault, new File("target/classes"));
        return run(lines);
    }

    /** Plays the lines; returns what was printed since the last call. */
    public String run(String... lines) throws Exception {
        for (String line : lines) {
            server.run(line);
        }
        String text = out.toString("UTF-8");
        out.reset();
        return text;
    }

    /** A file in the plugin's data folder. */
    public File file(String name) {
        return new File(root, "plugins/" + plugin + "/" + name);
    }

    public String read(String name) throws Exception {
        return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
    }

    public void write(String name, String text) throws Exception {
        file(name).getParentFile().mkdirs();
        Files.write(file(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
