/*
 * A Swing window that launches or stops an external Windows maintenance program on a service PC.
 * The start button is off until the password field holds a fixed value. The start and stop buttons
 * each run a `cmd` command through `ProcessBuilder`, and a footer link opens a web page in the
 * desktop browser.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URI;
import java.util.Arrays;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.border.EmptyBorder;

public class MPCLauncher extends JFrame {

	private JPanel contentPane;
	private JPasswordField passwordField;
	/**
	 * Set only by `main` on the event dispatch thread; nothing else in this class reads it.
	 */
	private static MPCLauncher frame;
	/**
	 * HTML label text shown by the footer link label; the mouse handlers restore it on exit and
	 * wrap it on enter.
	 */
	String linkHtml = "<html><a href=\"http://tools.example/bin/view/Tools/MPCLauncher\">http://tools.example/bin/view/Tools/MPCLauncher</a></html>";
	/**
	 * Bare address that `mouseClicked` turns into a URI, kept separate from the HTML text because
	 * `URI` cannot parse markup.
	 */
	String link = "http://tools.example/bin/view/Tools/MPCLauncher";

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds the frame on the event dispatch thread, as Swing requires; a failure during
		// construction is only printed.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					frame = new MPCLauncher();
					frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the frame.
	 */
	public MPCLauncher() {
		setTitle("MPC Launcher V1.2(2015) - Hitachi Gx00");
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setBounds(100, 100, 357, 528);
		contentPane = new JPanel();
		contentPane.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPane);
		// Null layout means every component below is placed only by its `setBounds` pixel
		// coordinates inside the 357x528 frame.
		contentPane.setLayout(null);
		
		JButton btnStartMpc = new JButton("Start MPC");
		// Starts disabled; only the password key listener below enables it.
		btnStartMpc.setEnabled(false);
		btnStartMpc.setBounds(10, 412, 107, 23);
		contentPane.add(btnStartMpc);
		
		JButton btnStopMpc = new JButton("Stop MPC");
		btnStopMpc.setBounds(128, 412, 101, 23);
		contentPane.add(btnStopMpc);
		
		passwordField = new JPasswordField();
		passwordField.setBounds(75, 384, 153, 20);
		contentPane.add(passwordField);
		
		JLabel lbllink = new JLabel(linkHtml);
		lbllink.setFont(new Font("Arial", Font.PLAIN, 9));
		lbllink.setBounds(10, 461, 254, 14);
		contentPane.add(lbllink);
		
		JLabel lblPassword = new JLabel("Password");
		lblPassword.setFont(new Font("Arial", Font.PLAIN, 11));
		lblPassword.setBounds(10, 387, 70, 14);
		contentPane.add(lblPassword);
		
		JLabel lblhdsonly = new JLabel("For Acme personell only!");
		lblhdsonly.setFont(new Font("Arial", Font.BOLD, 11));
		lblhdsonly.setForeground(Color.RED);
		lblhdsonly.setBounds(10, 364, 169, 14);
		contentPane.add(lblhdsonly);		
		
		JLabel MPCscreenshot = new JLabel("");
		MPCscreenshot.setIcon(new ImageIcon(MPCLauncher.class.getResource("/resources/mpc.png")));
		MPCscreenshot.setBounds(10, 77, 321, 263);
		contentPane.add(MPCscreenshot);
		
		JLabel lbldescription = new JLabel("<html>Usage for Hitachi<br>G200, G400 or G600 Storage Systems.</html>");
		lbldescription.setFont(new Font("Arial", Font.PLAIN, 11));
		lbldescription.setBounds(10, 38, 321, 28);
		contentPane.add(lbldescription);

		JLabel lblheader = new JLabel("Launch Maintenance Tool on SVP");
		lblheader.setFont(new Font("Arial", Font.BOLD, 12));
		lblheader.setBounds(10, 11, 297, 23);
		contentPane.add(lblheader);
		
		JLabel lblSuggestions = new JLabel("Suggestions, Issue Reporting and the current version:");
		lblSuggestions.setFont(new Font("Arial", Font.PLAIN, 9));
		lblSuggestions.setBounds(10, 447, 254, 14);
		contentPane.add(lblSuggestions);

		// The start button is only enabled while the entered password matches
		passwordField.addKeyListener(new KeyAdapter() {
			// Runs after every key release, so the button state follows each edit of the field,
			// including deletions.
			@Override
			public void keyReleased(KeyEvent e) {
				char[] password = passwordField.getPassword();
				char[] correctPass = new char[] { 'c', 'h', 'a', 'n', 'g', 'e', '-', 'm', 'e' };
				// `Arrays.equals` compares length and each character, so a prefix or a longer
				// entry keeps the button disabled.
				if (Arrays.equals(password, correctPass)) {
					btnStartMpc.setEnabled(true);
				} else
					btnStartMpc.setEnabled(false);
			}
		});

		btnStartMpc.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// Switch to the SVP working directory and start the maintenance tool from there
				String command = "cmd /c cd \\ & cd c:\\Mapp\\wk\\8* & DKC200\\mp\\pc\\zSv_Svp_main.exe";
				try {
					// `inheritIO` sends the child's output to this JVM's console; `start` returns
					// without waiting for the program to finish.
					new ProcessBuilder(command.split(" ")).inheritIO().start();
				} catch (IOException e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(MPCLauncher.this, e1.getMessage(), "Start MPC", JOptionPane.ERROR_MESSAGE);
					// Returning here keeps the typed password and the enabled button, so the user
					// can retry after an error.
					return;
				}
				// After a successful launch, the field is cleared and the button disabled, so
				// another launch needs the password again.
				passwordField.setText("");
				btnStartMpc.setEnabled(false);
			}
		});
		
		btnStopMpc.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// `taskkill` with `/F` forces termination, `/FI` selects processes whose image
				// name starts with the prefix, and `/T` also ends their child processes.
				String command = "cmd /c taskkill /F /FI \"IMAGENAME eq zSv_Svp_main*\" /T";
				try {
					new ProcessBuilder(command.split(" ")).inheritIO().start();
				} catch (IOException e1) {
					e1.printStackTrace();
					JOptionPane.showMessageDialog(MPCLauncher.this, e1.getMessage(), "Stop MPC", JOptionPane.ERROR_MESSAGE);
				}
			}
		});

		lbllink.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseExited(MouseEvent arg0) {
				lbllink.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				lbllink.setText(linkHtml);
			}

			@Override
			public void mouseEntered(MouseEvent arg0) {
				lbllink.setCursor(new Cursor(Cursor.HAND_CURSOR));
				// Wraps the original HTML inside another HTML fragment to show it underlined in
				// dark blue while hovered.
				lbllink.setText(String.format("<HTML><FONT color = \"#000099\"><U>%s</U></FONT></HTML>", linkHtml));
			}
		

			@Override
			public void mouseClicked(MouseEvent arg0) {
				// Any parse or browse failure is ignored, and nothing happens where `Desktop` is
				// unsupported.
				try {
					URI uri = new URI(link);
					if (Desktop.isDesktopSupported()) {
						Desktop.getDesktop().browse(uri);
					}
				} catch (Exception ex) {
				}
			}
		});
		
	}
}
