import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.Icon;
import javax.swing.JLabel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class MPCLauncherTest {

	private MPCLauncher frame;

	@BeforeEach
	void start() throws Exception {
		MPCLauncher.main(new String[0]);
		EventQueue.invokeAndWait(() -> {
		});
		frame = (MPCLauncher) Arrays.stream(Frame.getFrames())
				.filter(f -> f instanceof MPCLauncher && f.isVisible()).findFirst().orElseThrow();
	}

	@AfterEach
	void dispose() throws Exception {
		EventQueue.invokeAndWait(frame::dispose);
	}

	@SuppressWarnings("unchecked")
	private <T extends Component> T find(Class<T> type, Predicate<T> match) {
		return (T) Arrays.stream(frame.getContentPane().getComponents())
				.filter(c -> type.isInstance(c) && match.test((T) c)).findFirst().orElseThrow();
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
}
