/*
 * Drives the launcher window end to end. Each test starts it through main, finds the visible
 * frame, then works its components on the event thread and watches the process table for the
 * launched tool. Helpers find components by type and predicate, type into the password field with
 * key-release events, and poll until a condition holds. Process checks read /proc, so the tests
 * need a Linux-style process filesystem. After each test the frame is disposed and every
 * descendant of the test JVM is killed, so no tool outlives its test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MPCLauncherTest {

	private MPCLauncher frame;

	@BeforeEach
	void start() throws Exception {
		MPCLauncher.main(new String[0]);
		// The empty task returns only after events already queued have run, so setup that main
		// posted to the event thread is done before the frame lookup.
		EventQueue.invokeAndWait(() -> {
		});
		frame = (MPCLauncher) Arrays.stream(Frame.getFrames())
				.filter(f -> f instanceof MPCLauncher && f.isVisible()).findFirst().orElseThrow();
	}

	@AfterEach
	void dispose() throws Exception {
		EventQueue.invokeAndWait(frame::dispose);
		// Kills the tool and anything it spawned, so a failed stop leaves no processes behind for
		// the next test.
		ProcessHandle.current().descendants().forEach(ProcessHandle::destroyForcibly);
	}

	@SuppressWarnings("unchecked")
	private <T extends Component> T find(Class<T> type, Predicate<T> match) {
		// Only direct children of the content pane are searched, so nested components are never
		// found. A missing match throws NoSuchElementException.
		return (T) Arrays.stream(frame.getContentPane().getComponents())
				.filter(c -> type.isInstance(c) && match.test((T) c)).findFirst().orElseThrow();
	}

	private JButton button(String text) {
		return find(JButton.class, b -> b.getText().equals(text));
	}

	/** Types into the password field as a user does: each key, then its release; '\b' clears the field. */
	private void type(String text) throws Exception {
		JPasswordField field = find(JPasswordField.class, f -> true);
		EventQueue.invokeAndWait(() -> {
			for (char c : text.toCharArray()) {
				if (c == '\b') {
					field.setText("");
				} else {
					field.replaceSelection(String.valueOf(c));
				}
				// The text changes first, and only then is a KEY_RELEASED event sent for that
				// character. A '\b' is sent with the backspace key code.
				field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(c), c));
			}
		});
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls at most 100 times, 100 ms apart, which is about 10 seconds. On timeout it returns
		// without failing, so callers must assert afterwards.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
		}
	}

	private static Optional<ProcessHandle> tool() {
		return ProcessHandle.current().descendants().filter(p -> {
			try {
				// A descendant that exits between the listing and this read throws IOException and
				// is skipped.
				return Files.readString(Path.of("/proc/" + p.pid() + "/comm")).startsWith("zSv_Svp_main");
			} catch (IOException gone) {
				return false;
			}
		}).findFirst();
	}

	/** Clicks "Start MPC" and waits for the tool and its child to run. */
	private ProcessHandle clickStart() throws Exception {
		EventQueue.invokeAndWait(button("Start MPC")::doClick);
		// Waits until the tool has spawned a child, not just started, so later checks see a whole
		// process tree.
		waitFor(() -> tool().filter(t -> t.children().count() > 0).isPresent());
		return tool().orElseThrow();
	}

	@Test
	void startShowsWindowWithPicture() {
		assertTrue(frame.getTitle().startsWith("MPC Launcher"));
		Icon picture = find(JLabel.class, l -> l.getIcon() != null).getIcon();
		assertEquals(321, picture.getIconWidth());
		assertEquals(263, picture.getIconHeight());
	}

	@Test
	void linkLabelHoverShowsHandAndRestores() throws Exception {
		JLabel link = find(JLabel.class, l -> l.getText().equals(frame.linkHtml));
		EventQueue.invokeAndWait(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_ENTERED, 0, 0, 1, 1, 0, false)));
		assertEquals(Cursor.HAND_CURSOR, link.getCursor().getType());
		assertEquals("<HTML><FONT color = \"#000099\"><U>" + frame.linkHtml + "</U></FONT></HTML>", link.getText());
		EventQueue.invokeAndWait(() -> link.dispatchEvent(new MouseEvent(link, MouseEvent.MOUSE_EXITED, 0, 0, 1, 1, 0, false)));
		assertEquals(Cursor.DEFAULT_CURSOR, link.getCursor().getType());
		assertEquals(frame.linkHtml, link.getText());
	}

	@Test
	void passwordGatesStartMpc() throws Exception {
		JButton start = button("Start MPC");
		// A single letter in the wrong case must keep the button disabled, so the comparison is
		// case-sensitive.
		type("change-mE");
		assertFalse(start.isEnabled());
		type("\b");
		assertFalse(start.isEnabled());
		type("change-me");
		assertTrue(start.isEnabled());
		clickStart();
		// A successful start clears the field and disables the button again.
		assertEquals(0, find(JPasswordField.class, f -> true).getPassword().length);
		assertFalse(start.isEnabled());
	}

	@Test
	void startMpcRunsToolInItsWorkingFolder() throws Exception {
		type("change-me");
		// The /proc cwd link resolves to the tool's working folder. It must sit directly under the
		// real path of the stub tree, with a name beginning with 8.
		Path folder = Files.readSymbolicLink(Path.of("/proc/" + clickStart().pid() + "/cwd"));
		assertEquals(Path.of("stubs/c/Mapp/wk").toRealPath(), folder.getParent());
		assertTrue(folder.getFileName().toString().startsWith("8"));
	}

	@Test
	void stopMpcEndsToolAndItsChildren() throws Exception {
		type("change-me");
		ProcessHandle tool = clickStart();
		// The tree is captured before stopping, because descendants can no longer be listed
		// through a dead parent.
		List<ProcessHandle> tree = Stream.concat(Stream.of(tool), tool.descendants()).toList();
		assertTrue(tree.size() > 1);
		EventQueue.invokeAndWait(button("Stop MPC")::doClick);
		waitFor(() -> tree.stream().noneMatch(ProcessHandle::isAlive));
		assertTrue(tree.stream().noneMatch(ProcessHandle::isAlive));
	}
}
