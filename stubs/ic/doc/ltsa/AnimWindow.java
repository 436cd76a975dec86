// Stand-in for LTSA's animator window (LTSA is served by no registry).
package ic.doc.ltsa;

import ic.doc.ltsa.lts.Analyser;
import ic.doc.ltsa.lts.RunMenu;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.ScrollPane;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/** One JButton per action (text = label, enabled when the action is), the trace in a JTextArea; no other JButtons. */
public class AnimWindow extends JFrame {
    private Analyser analyser;
    private Vector buttons = new Vector();
    private JTextArea trace = new JTextArea(12, 24);
    private JLabel status = new JLabel(" ");

    public AnimWindow(Analyser analyser, RunMenu runMenu, boolean replay, boolean autoRun) {
        super("Animator");
        this.analyser = analyser;
        JPanel actions = new JPanel(new GridLayout(0, 1));
        String[] a = analyser == null ? new String[0] : analyser.getAlphabet();
        ActionListener click = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AnimWindow.this.analyser.step(e.getActionCommand());
                refresh();
            }
        };
        for (int i = 0; i < a.length; i++) {
            JButton b = new JButton(a[i]);
            b.setActionCommand(a[i]);
            b.addActionListener(click);
            actions.add(b);
            buttons.addElement(b);
        }
        trace.setEditable(false);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(status, BorderLayout.NORTH);
        getContentPane().add(scroll(actions), BorderLayout.WEST);
        getContentPane().add(scroll(trace), BorderLayout.CENTER);
        setSize(480, 320);
        refresh();
    }

    /** an AWT ScrollPane, so the only JButtons in the window are the action buttons */
    private static ScrollPane scroll(Component c) {
        ScrollPane p = new ScrollPane();
        p.add(c);
        return p;
    }

    private void refresh() {
        for (int i = 0; i < buttons.size(); i++) {
            JButton b = (JButton) buttons.elementAt(i);
            b.setEnabled(analyser.isEnabled(b.getText()));
        }
        StringBuffer s = new StringBuffer();
        Vector t = analyser == null ? new Vector() : analyser.getTrace();
        for (int i = 0; i < t.size(); i++) s.append(t.elementAt(i)).append('\n');
        trace.setText(s.toString());
        String st = analyser == null ? "" : analyser.getStatus();
        status.setText(st.length() == 0 ? " " : st);
    }
}
