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
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Stand-in for the code-configurator host: one window that loads the timers' modes as the host
 * does and shows each screen in a tab, with the system clocks, the alerts of the tab shown, a
 * pin-manager row, and Generate, Save and Open. The modules are named on the command line (TMR2
 * by default).
 */
public class HostWindow {

    private final JFrame frame;
    private final JTextField peripheralClock = new JTextField("4000000", 9);
    private final JTextField soscClock = new JTextField("0", 9);
    private final JLabel alerts = new JLabel(" ");
    private final JTabbedPane tabs = new JTabbedPane();
    private Map<String, ModuleMode> modes = Map.of();

    public static void main(String[] args) {
        List<String> moduleNames = args.length > 0 ? List.of(args) : List.of("TMR2");
        SwingUtilities.invokeLater(() -> new HostWindow(moduleNames));
    }

    private HostWindow(List<String> moduleNames) {
        frame = new JFrame("Timers");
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
                save(modes.values(), chooser.getSelectedFile());
            }
        }));
        top.add(button("Open", () -> {
            JFileChooser chooser = new JFileChooser();
            if (chooser.showOpenDialog(frame) == JFileChooser.APPROVE_OPTION) {
                Map<String, ReloadModuleData> project = open(chooser.getSelectedFile());
                modes.values().forEach(ModuleMode::cleanUp);
                show(new ArrayList<>(project.keySet()), project);
            }
        }));
        frame.add(top, BorderLayout.NORTH);
        frame.add(tabs, BorderLayout.CENTER);
        show(moduleNames, Map.of());
        JPanel bottom = new JPanel(new BorderLayout());
        bottom.add(pinManagerRow(), BorderLayout.NORTH);
        bottom.add(alerts, BorderLayout.SOUTH);
        frame.add(bottom, BorderLayout.SOUTH);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        new Timer(300, e -> {
            ModuleMode shown = modes.get(tabs.getTitleAt(tabs.getSelectedIndex()));
            alerts.setText("Alerts: " + String.join("; ", shown.getAlerts().values()));
        }).start();
        frame.setVisible(true);
    }

    /** Opens the device afresh, at the clocks in the fields, and shows the modules' modes. */
    private void show(List<String> moduleNames, Map<String, ReloadModuleData> project) {
        Device.load();
        setClocks();
        modes = startAll(moduleNames, project);
        tabs.removeAll();
        for (String name : moduleNames) {
            tabs.addTab(name, modes.get(name).getViewer());
        }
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

    /** The pin manager's row: a PPS function of the device placed on a pin or taken off. */
    private JPanel pinManagerRow() {
        JComboBox<String> functions = new JComboBox<>(PCGManager.getManager().getPPSFunctions().toArray(new String[0]));
        JComboBox<String> pins = new JComboBox<>(Device.REMAPPABLE_PINS);
        JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
        row.add(new JLabel("Pin manager: PPS function"));
        row.add(functions);
        row.add(new JLabel("on pin"));
        row.add(pins);
        row.add(button("Place", () -> PCGManager.getManager().placePPSFunction((String) functions.getSelectedItem(), true)));
        row.add(button("Take off", () -> PCGManager.getManager().placePPSFunction((String) functions.getSelectedItem(), false)));
        return row;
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

    /**
     * Starts the modules as the host opens a project, each with its own part of it if it has one,
     * the last first: TMR<n+1> then has its mode when TMR<n> reclaims it as its upper half.
     */
    public static Map<String, ModuleMode> startAll(List<String> moduleNames, Map<String, ReloadModuleData> project) {
        Map<String, ModuleMode> started = new HashMap<>();
        for (int i = moduleNames.size() - 1; i >= 0; i--) {
            String name = moduleNames.get(i);
            started.put(name, start(name, project.get(name)));
        }
        return started;
    }

    /** Writes every mode's configuration into one project file, its keys led by the module name. */
    public static void save(Collection<ModuleMode> modes, File file) throws IOException {
        Properties project = new Properties();
        for (ModuleMode mode : modes) {
            mode.getSaveConfiguration().toProperties().forEach((k, v) -> project.put(mode.getModuleName() + "." + k, v));
        }
        try (Writer out = Files.newBufferedWriter(file.toPath())) {
            project.store(out, "Timer project");
        }
    }

    /** Reads a project file back into each module's part, by module name. */
    public static Map<String, ReloadModuleData> open(File file) throws IOException {
        Properties project = new Properties();
        try (Reader in = Files.newBufferedReader(file.toPath())) {
            project.load(in);
        }
        Map<String, Properties> parts = new TreeMap<>();
        for (String key : project.stringPropertyNames()) {
            int dot = key.indexOf('.');
            parts.computeIfAbsent(key.substring(0, dot), k -> new Properties())
                    .setProperty(key.substring(dot + 1), project.getProperty(key));
        }
        Map<String, ReloadModuleData> data = new TreeMap<>();
        parts.forEach((name, part) -> data.put(name, new ReloadModuleData(part)));
        return data;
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
