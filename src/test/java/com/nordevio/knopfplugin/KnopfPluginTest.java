/*
 * End-to-end tests that enable the plugin inside StandInServer, type console lines as the player
 * Steve, and check the printed replies, the spawned entities and the config.yml read back from
 * disk. Each test gets a fresh server in its own temporary folder. run() empties the shared output
 * buffer first, so an assertion sees only the lines its own commands caused. Time moves only
 * through ticks(), so glow and press timings are checked one tick at a time. The helpers read
 * entity 0 as the block display because create spawns it before its interaction.
 */
package com.nordevio.knopfplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.Files;
import java.util.List;
import org.bukkit.Bukkit;
import org.bukkit.StandInServer;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.BlockDisplay;
import org.bukkit.util.Transformation;
import org.joml.Vector3f;
import org.junit.jupiter.api.*;
import org.junit.jupiter.api.io.TempDir;

class KnopfPluginTest {
    @TempDir File dir;
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    StandInServer server;

    /**
     * load() must come first: it sets StandInServer.current, which the Bukkit statics and the
     * plugin's constructor read, and then it enables the plugin.
     */
    @BeforeEach void start() throws Exception { server = new StandInServer(dir, new PrintStream(out, true)); server.load(); }
    /**
     * Each line starting with / runs as Steve's command, and the buffer is cleared first so only
     * these lines' output comes back.
     */
    String run(String... lines) { out.reset(); for (String line : lines) server.console(line); return out.toString(); }
    void ticks(int n) { for (int i = 0; i < n; i++) server.tick(); }
    File configFile() { return new File(dir, "plugins/EasyButtons/config.yml"); }
    FileConfiguration saved() { return FileConfiguration.load(configFile()); }
    List<Integer> timings() { FileConfiguration c = saved(); return List.of(c.getInt("buttons.b1.speedIn", 0), c.getInt("buttons.b1.sleep", 0), c.getInt("buttons.b1.speedOut", 0)); }
    Transformation display() { return ((BlockDisplay) server.getEntities().get(0)).getTransformation(); }
    /**
     * YXZ Euler angles converted from radians into degrees, where x is the angle about X and y the
     * angle about Y.
     */
    Vector3f degrees() { return display().getLeftRotation().getEulerAnglesYXZ(new Vector3f()).mul((float) (180 / Math.PI)); }
    void assertNear(Vector3f expected, Vector3f actual) { assertTrue(expected.equals(actual, 1e-4f), actual::toString); }

    @Test void enableWritesConfigAndRegistersCommandAndDisableRunsAtStop() {
        assertTrue(configFile().exists());
        assertTrue(run("/easybuttons").contains("EasyButtons Help"));
        server.stop();
        assertTrue(out.toString().contains("EasyButtons disabled. Goodbye!"));
    }

    @Test void ebAndEbHelpShowTheHelpPage() {
        assertTrue(run("/eb").contains("/eb create <id> <block> - Create button"));
        assertEquals(run("/eb"), run("/eb help"));
    }

    @Test void createSpawnsTheButtonWhereThePlayerStandsTurnedToTheSnappedYaw() {
        run("tp 1 64 2 100");
        assertEquals("[Steve] [EB] Button 'b1' created and selected!\n", run("/eb create b1 stone 0.5"));
        // At scale 0.5 the display scale is (0.5, 0.15 times 0.5 = 0.075, 0.5) with x and z
        // offsets of half that, ±0.25, and the interaction is 1.1 times 0.5 = 0.55 wide and 0.8
        // times 0.5 = 0.40 high.
        assertTrue(run("entities").matches("(?s)1 BLOCK_DISPLAY STONE at \\(1.00, 64.00, 2.00\\).*=b1} translation \\(0.25 0.05 -0.25\\).* scale \\(0.5 0.075 0.5\\)"
                + ".*\n2 INTERACTION at \\(1.00, 64.00, 2.00\\).*=b1} size 0.55 x 0.40\n"));
        // Yaw 100 snaps to 90, which is held as -90 degrees about Y, with a 30 degree tilt about
        // X.
        assertNear(new Vector3f(30, -90, 0), degrees());
        assertEquals(List.of(), saved().getStringList("buttons.b1.commands"));
        assertEquals(List.of(2, 3, 2), timings());
        assertEquals("[Steve] [EB] Scale set to 1.0\n", run("/eb scale 1"));
        assertEquals("[Steve] Usage: /eb create <id> <block> [scale]\n", run("/eb create"));
        // DIAMOND is a material but not a block, and nothing matches no name, so each line gets
        // the same reply.
        assertEquals("[Steve] Invalid block material!\n".repeat(2), run("/eb create b2 diamond", "/eb create b2 nothing"));
    }

    @Test void selectMakesTheDisplayGlowFor15Ticks() {
        run("/eb create b1 stone");
        assertTrue(run("/eb select b1", "entities").contains("} glowing translation"));
        ticks(14);
        assertTrue(run("entities").contains("glowing"));
        ticks(1);
        assertFalse(run("entities").contains("glowing"));
    }

    @Test void deleteRemovesTheConfigEntryAndBothEntities() {
        run("/eb create b1 stone", "/eb delete b1");
        assertTrue(server.getEntities().isEmpty());
        assertNull(saved().getConfigurationSection("buttons.b1"));
    }

    @Test void listNamesTheButtons() {
        assertEquals("[Steve] No buttons found.\n", run("/eb list"));
        assertEquals("[Steve] [EB] Buttons: b1, b2\n", run("/eb create b1 stone", "/eb create b2 stone", "/eb list").split("\n", 3)[2]);
    }

    @Test void moveRotateTiltAndScaleChangeTheSelectedButton() {
        assertEquals("[Steve] Select a button first!\n", run("/eb move 1 0 0"));
        run("tp 0 64 0 90", "/eb create b1 stone", "/eb move 1 2 3");
        // Both entities move from (0, 64, 0) by (1, 2, 3); splitting with -1 yields one more part
        // than there are matches.
        assertEquals(2, run("entities").split("at \\(1.00, 66.00, 3.00\\)", -1).length - 1);
        assertEquals("[Steve] Error while moving.\n", run("/eb move a b c"));
        run("/eb tilt 90", "/eb tilt 45");
        // Tilt replaces the angle, so 90 then 45 leaves 45, not 135.
        assertNear(new Vector3f(45, -90, 0), degrees());
        run("/eb rotate 270");
        // Rotate 270 reads back as 90 about Y, and the tilt is back at 30 rather than 45.
        assertNear(new Vector3f(30, 90, 0), degrees());
        assertNear(new Vector3f(-0.4f, 0.05f, 0.4f), display().getTranslation());
        run("/eb scale 2");
        // Scale 2 gives (2, 0.15 times 2 = 0.3, 2), offsets of ±1 and an interaction of 1.1 times
        // 2 by 0.8 times 2, printed as 2.20 x 1.60.
        assertNear(new Vector3f(2, 0.3f, 2), display().getScale());
        assertNear(new Vector3f(-1, 0.05f, 1), display().getTranslation());
        assertTrue(run("entities").contains("size 2.20 x 1.60"));
    }

    @Test void animSetsTheTimings() {
        run("/eb create b1 stone", "/eb anim in 5", "/eb anim sleep 6", "/eb anim out 7");
        assertEquals(List.of(5, 6, 7), timings());
        assertEquals("[Steve] Invalid number!\n", run("/eb anim in x"));
    }

    @Test void commandAddAndClearEditTheList() {
        run("/eb create b1 stone", "/eb command add /say hi %player%", "/eb command add give %player% stone");
        assertEquals(List.of("say hi %player%", "give %player% stone"), saved().getStringList("buttons.b1.commands"));
        run("/eb command clear");
        assertEquals(List.of(), saved().getStringList("buttons.b1.commands"));
    }

    @Test void reloadReadsTheFileBack() throws IOException {
        run("/eb create b1 stone");
        // The file is replaced behind the plugin, and only reload makes the list see b9 instead of
        // b1.
        Files.writeString(configFile().toPath(), "buttons:\n  b9:\n    sleep: 1\n");
        assertEquals("[Steve] [EB] Configuration reloaded!\n[Steve] [EB] Buttons: b9\n", run("/eb reload", "/eb list"));
    }

    @Test void unknownSubcommandIsReportedAndTheConsoleIsIgnored() {
        assertEquals("[Steve] Unknown command. Use /eb help\n", run("/eb foo"));
        out.reset();
        Bukkit.dispatchCommand(Bukkit.getConsoleSender(), "eb create b1 stone");
        assertEquals("", out.toString());
        assertTrue(server.getEntities().isEmpty());
    }

    @Test void tabCompletesSubcommandsBlocksIdsAndOptions() {
        run("/eb create b1 stone", "/eb create b2 stone");
        // The stub keeps a trailing empty word, so 'select ' offers every id, and 'st' gives only
        // stone because STICK is not a block.
        assertEquals("[select, scale]\n[stone]\n[b1, b2]\n[b1, b2]\n[in, sleep, out]\n[add, clear]\n",
                run("tab /eb s", "tab /eb create x st", "tab /eb select ", "tab /eb delete ", "tab /eb anim ", "tab /eb command "));
    }

    @Test void pressingTheInteractionAnimatesTheDisplayAndRunsTheCommands() {
        run("tp 0 64 0 90", "/eb create b1 stone 1", "/eb command add say hi %player%");
        assertEquals("", run("click 1"));
        // A press plays a click at pitch 1.2 and then runs each saved command from the console
        // with %player% replaced by Steve; the stub only echoes say.
        assertEquals("[Steve hears BLOCK_STONE_BUTTON_CLICK_ON at (0.00, 64.00, 0.00) yaw 90, volume 1.0, pitch 1.2]\n[CONSOLE ran /say hi Steve]\n", run("click 2"));
        assertNear(new Vector3f(0.53f, -0.00196f, -0.5f), display().getTranslation());
        assertEquals("", run("click 2"));
        ticks(5);
        // With timings 2, 3, 2 the display is back at rest after in + sleep = 5 ticks, but presses
        // stay blocked until in + sleep + out = 7 ticks.
        assertNear(new Vector3f(0.5f, 0.05f, -0.5f), display().getTranslation());
        ticks(1);
        assertEquals("", run("click 2"));
        ticks(1);
        assertTrue(run("click 2").contains("[CONSOLE ran /say hi Steve]"));
    }
}
