package host;

import com.microchip.mplab.modules.pcg.core.ModuleMode;
import com.microchip.mplab.modules.pcg.core.PCGManager;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;
import garvoto.Tmr_32bv2DefaultMode;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Stand-in for the code-configurator host: one window that loads a timer's mode as the host
 * does and shows its screen, with the system clocks, the current alerts, and Generate, Save and
 * Open. The module is named on the command line (TMR2 by default).
 */
public class HostWindow {

    private final String moduleName;
    private final JFrame frame;
    private final JTextField peripheralClock = new JTextField("4000000", 9);
    private final JTextField soscClock = new JTextField("0", 9);
    private final JLabel alerts = new JLabel(" ");
    private ModuleMode mode;

    public static void main(String[] args) {
        String moduleName = args.length > 0 ? args[0] : "TMR2";
        SwingUtilities.invokeLater(() -> new HostWindow(moduleName));
    }

    private HostWindow(String moduleName) {
        this.moduleName = moduleName;
        frame = new JFrame("Timer " + moduleName);
        JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
        top.add(new JLabel("Peripheral clock (Hz)"));
        top.add(peripheralClock);
        top.add(new JLabel("SOSC (Hz)"));
        top.add(soscClock);
        peripheralClock.addActionListener(e -> setClocks());
        soscClock.addActionListener(e -> setClocks());
        top.add(button("Generate", () -> generate(new File("generated"))));
        top.add(button("Save", () -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showSaveDialog(frame) == JFileChooser.APPROVE_OPTION) {
                save(mode, chooser.getSelectedFile());
            }
        }));
        top.add(button("Open", () -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
                ReloadModuleData data = open(chooser.getSelectedFile());
                frame.remove(mode.getViewer());
                mode.cleanUp();
                show(data);
            }
        }));
        frame.add(top, BorderLayout.NORTH);
        frame.add(alerts, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        show(null);
        new Timer(300, e -> alerts.setText("Alerts: " + String.join("; ", mode.getAlerts().values()))).start();
        frame.setVisible(true);
    }

    /** Opens the device afresh, at the clocks in the fields, and shows the module's mode. */
    private void show(ReloadModuleData data) {
        Device.load();
        setClocks();
        mode = start(moduleName, data);
        frame.add(mode.getViewer(), BorderLayout.CENTER);
        frame.pack();
    }

    private void setClocks() {
        PCGManager.getManager().setPeripheralClockFrequency(Float.parseFloat(peripheralClock.getText()));
        PCGManager.getManager().setSOSCClockFrequency(Float.parseFloat(soscClock.getText()));
    }

    private JButton button(String text, Action action) {
        JButton button = new JButton(text);
        button.addActionListener(e -> {
            try {
                action.run();
            } catch (IOException ex) {
                JOptionPane.showMessageDialog(frame, ex.getMessage(), text, JOptionPane.ERROR_MESSAGE);
            }
        });
        return button;
    }

    private interface Action {
        void run() throws IOException;
    }

    /** Creates the module's mode as the host does: reload (when opening a file), enable, show. */
    public static ModuleMode start(String moduleName, ReloadModuleData data) {
        ModuleMode mode = new Tmr_32bv2DefaultMode(PCGManager.getManager().getModule(moduleName));
        if (data != null) {
            mode.reloadConfiguration(data);
        }
        mode.enableMode();
        mode.additionalActions();
        return mode;
    }

    public static void save(ModuleMode mode, File file) throws IOException {
        try (Writer out = Files.newBufferedWriter(file.toPath())) {
            mode.getSaveConfiguration().toProperties().store(out, mode.getModuleName());
        }
    }

    public static ReloadModuleData open(File file) throws IOException {
        Properties saved = new Properties();
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            saved.load(in);
        }
        return new ReloadModuleData(saved);
    }

    /**
     * Renders the C and H templates of each mode on the generate list with FreeMarker, the data
     * model being the mode's model and the module name, into tmr<n>.c and tmr<n>.h in the folder.
     */
    public static void generate(File folder) throws IOException {
        Configuration freemarker = new Configuration(Configuration.VERSION_2_3_34);
        freemarker.setClassForTemplateLoading(HostWindow.class, "/");
        Files.createDirectories(folder.toPath());
        for (ModuleMode mode : new ArrayList<>(PCGManager.getManager().getGenerateList())) {
            Map<String, Object> data = Map.of("model", mode.getDataModel(), "moduleName", mode.getModuleName());
            String file = mode.getModuleName().toLowerCase(Locale.ENGLISH);
            try {
                render(freemarker, mode.getCTemplate(), data, new File(folder, file + ".c"));
                render(freemarker, mode.getHTemplate(), data, new File(folder, file + ".h"));
            } catch (IOException | TemplateException e) {
                mode.codeGenerationFailed();
                throw new IOException(mode.getModuleName() + ": " + e.getMessage(), e);
            }
            mode.codeGenerationSuccessful();
        }
    }

    private static void render(Configuration freemarker, String template, Map<String, Object> data, File file)
            throws IOException, TemplateException {
        try (Writer out = Files.newBufferedWriter(file.toPath())) {
            freemarker.getTemplate(template.substring(1)).process(data, out);
        }
    }
}
