package com.elnevia.dym;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.jgoodies.forms.layout.FormLayout;
import com.elnevia.LatLng;
import com.elnevia.W3wLanguageEnum;
import com.elnevia.core.W3wPosition;
import com.elnevia.core.W3wSDK;
import com.elnevia.dym.reversegeocode.City;
import com.elnevia.words.GlobalWordList;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumnModel;

/**
 * Small little GUI for testing the DYM module.
 */
public class DYMGuiApp {
    private JTextPane output;
    private JTextField inputText;
    private JTextField userLocationText;
    private JPanel gui;
    private JRadioButton originalRadioButton;
    private JRadioButton areaRadioButton;
    private JRadioButton countryRadioButton;
    private JRadioButton anywhereRadioButton;
    private JTable outputTable;
    private JLabel leftMap;
    private JLabel rightMap;
    private final ButtonGroup modeButtonGroup;
    private W3wSDK sdk;
    private DidYouMean dym;
    private DYMSettings settings;
    private final SuggestionTableModel model;

    private W3wPosition userPosition;
    private List<? extends IDYMSuggestion> suggestions = null;

    private final static int cacheSize = 100;
    /**
     * Base address of the static map service; the system property elnevia.maps.url replaces it.
     */
    private final static String MAPS_URL = System.getProperty("elnevia.maps.url", "https://maps.googleapis.com/maps/api/staticmap");
    private final LinkedHashMap<String, ImageIcon> mapCache;

    public DYMGuiApp() throws IOException, ClassNotFoundException {
        this.model = new SuggestionTableModel();
        this.modeButtonGroup = new ButtonGroup();

        $$$setupUI$$$();

        mapCache = new LinkedHashMap<String, ImageIcon>(cacheSize + 1, 1.0f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry e) {
                return this.size() > cacheSize;
            }
        };

        // Select your test language here

        final W3wLanguageEnum language = W3wLanguageEnum.PORTUGUESE;
        final String langCode = language.getLanguageCode();

        int[] relatedNos = ConstructTestDYM.loadRelatedNos(language);

        sdk = new W3wSDK(System.getProperty("user.dir") + "/w3w-data");
        String wordsFolder = System.getProperty("user.dir") + "/w3w-data/words/";
        GlobalWordList wordList = new GlobalWordList(false);
        wordList.addLanguage(wordsFolder + "en.words", W3wLanguageEnum.ENGLISH);
        if(language != W3wLanguageEnum.ENGLISH) {
            wordList.addLanguage(wordsFolder + langCode + ".words", language);
        }


        final Map<String, String> settingsMap = SettingsMap.loadFrom("dym_settings.txt");
        settings = DYMSettings.loadSettings(settingsMap);
        dym = new DidYouMean(settings, sdk, language,
                wordList,
                relatedNos,
                DYMGuiApp.class.getResourceAsStream("/kd_tree.ser"),
                DYMGuiApp.class.getResourceAsStream("/cities10000.countries.txt"));
        dym.loadCityNames(DYMGuiApp.class.getResourceAsStream("/cities10000." + langCode + ".txt"));

        modeButtonGroup.add(originalRadioButton);
        modeButtonGroup.add(areaRadioButton);
        modeButtonGroup.add(countryRadioButton);
        modeButtonGroup.add(anywhereRadioButton);

        originalRadioButton.addActionListener(new ModeButtonListener(DidYouMean.Mode.ORIGINAL_MODE));
        areaRadioButton.addActionListener(new ModeButtonListener(DidYouMean.Mode.AREA_MODE));
        countryRadioButton.addActionListener(new ModeButtonListener(DidYouMean.Mode.COUNTRY_MODE));
        anywhereRadioButton.addActionListener(new ModeButtonListener(DidYouMean.Mode.ANYWHERE_MODE));
    }

    /**
     * Performs all the setup needed after the Window is shown.
     */
    void afterShow() {

        // Placeholder w3w
        inputText.setText("soon.yard.brains");
        inputText.selectAll();
        inputText.requestFocusInWindow();

        final DocumentListener listener = new DocumentListener() {

            @Override
            public void changedUpdate(DocumentEvent e) {
                DYMGuiApp.this.refreshSuggestions();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                DYMGuiApp.this.refreshSuggestions();
            }

            @Override
            public void insertUpdate(DocumentEvent e) {
                DYMGuiApp.this.refreshSuggestions();
            }
        };

        inputText.getDocument().addDocumentListener(listener);
        userLocationText.getDocument().addDocumentListener(listener);

        // output
        output.setText("");
        output.setPreferredSize(new Dimension(40, 40));
        output.setMinimumSize(new Dimension(40, 40));

        // Mode
        originalRadioButton.setSelected(true);

        // param text
        userLocationText.setText(String.format("%s.%s.%s",
                settings.userLocationW3w[0], settings.userLocationW3w[1], settings.userLocationW3w[2]));

        // maps
        leftMap.setPreferredSize(new Dimension(500, 500));
        leftMap.setMinimumSize(new Dimension(500, 500));
        leftMap.setText("");
        rightMap.setPreferredSize(new Dimension(500, 500));
        rightMap.setMinimumSize(new Dimension(500, 500));
        rightMap.setText("");

        outputTable.setModel(this.model);

        // Custom renderers
        DefaultTableCellRenderer centeredRenderer = new DefaultTableCellRenderer();
        centeredRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        DefaultTableCellRenderer rightRenderer = new DefaultTableCellRenderer();
        rightRenderer.setHorizontalAlignment(SwingConstants.RIGHT);
        final TableColumnModel columnModel = outputTable.getColumnModel();
        columnModel.getColumn(0).setCellRenderer(rightRenderer);
        columnModel.getColumn(1).setCellRenderer(centeredRenderer);
        columnModel.getColumn(2).setCellRenderer(centeredRenderer);
        columnModel.getColumn(3).setCellRenderer(centeredRenderer);
        columnModel.getColumn(4).setCellRenderer(centeredRenderer);

        outputTable.setShowGrid(false);

        // Set width
        columnModel.getColumn(0).setPreferredWidth(10);
        columnModel.getColumn(1).setPreferredWidth(130);
        columnModel.getColumn(2).setPreferredWidth(40);
        columnModel.getColumn(3).setPreferredWidth(180);
        columnModel.getColumn(4).setPreferredWidth(10);


        refreshSuggestions();

        outputTable.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                loadMaps(outputTable.rowAtPoint(e.getPoint()));
            }
        });


    }

    class ModeButtonListener implements ActionListener {

        final DidYouMean.Mode mode;

        ModeButtonListener(DidYouMean.Mode mode) {
            this.mode = mode;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            DYMGuiApp.this.dym.setMode(this.mode);
            DYMGuiApp.this.refreshSuggestions();
        }
    }

    class SuggestionTableModel extends AbstractTableModel {

        List<? extends IDYMSuggestion> suggestions;

        public void setSuggestions(List<? extends IDYMSuggestion> suggestions) {
            this.suggestions = suggestions;
            this.fireTableDataChanged();
        }

        SuggestionTableModel() {
            this.suggestions = null;
        }

        @Override
        public int getRowCount() {
            if (this.suggestions != null)
                return this.suggestions.size();
            else
                return 0;
        }

        @Override
        public int getColumnCount() {
            return 5;
        }

        final String[] columnNames = new String[]{
                "Score",
                "W3W",
                "Distance",
                "Near",
                "Country",
                "Button"
        };

        final Class[] columnClasses = new Class[]{
                String.class,
                String.class,
                String.class,
                String.class,
                String.class,
                Boolean.class
        };

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            final IDYMSuggestion s = suggestions.get(rowIndex);
            final City city = s.getNearestCity();
            switch(columnIndex) {
                case 0:
                    return String.format("%.1f", s.getScore());
                case 1:
                    return String.format("%s.%s.%s", s.getWords()[0], s.getWords()[1], s.getWords()[2]);
                case 2:
                    return String.format("%.0f km", s.getDUser() / 1000.0);
                case 3:
                    if(city != null) {
                        return city.detailedName;
                    } else {
                        return "";
                    }
                case 4:
                    if(city != null) {
                        return city.cc;
                    } else {
                        return "";
                    }
                case 5:
                    return Boolean.FALSE;
                default:
                    return null;
            }

        }

        @Override
        public String getColumnName(int col) {
            return this.columnNames[col];
        }

        @Override
        public Class getColumnClass(int col) {
            // Various formats depending on column!
            return this.columnClasses[col];
        }

    }

    public static void main(String[] args) throws IOException, ClassNotFoundException {
        JFrame frame = new JFrame("DidYouMean GUI");
        DYMGuiApp dymGuiApp = new DYMGuiApp();
        JPanel contentPane = dymGuiApp.gui;
        contentPane.setPreferredSize(new Dimension(1600, 500));
        frame.setContentPane(contentPane);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.pack();
        frame.setVisible(true);
        dymGuiApp.afterShow();
    }

    private void refreshSuggestions() {
        suggestions = null;
        model.setSuggestions(null);
        String[] userInputParts = userLocationText.getText().split("[.]");
        if(userInputParts.length == 3) {
            userPosition = sdk.convertW3WToPosition(userInputParts);
            if(userPosition == null) {
                output.setText("Entered user location is not a valid w3w.");
                return;
            }

            dym.setCurrentLocation(userPosition.getLat(), userPosition.getLng());

            String[] parts = inputText.getText().split("[.]");
            if(parts.length == 3) {
                suggestions = dym.suggestionsFor(parts);
                model.setSuggestions(suggestions);
                output.setText("");
            } else {
                output.setText("Please enter a w3w.");
            }
        } else {
            output.setText("Please enter a user location as a w3w.");
        }
    }

    /**
     * Loads the google maps for a certain suggestion.
     * @param suggestionNo the suggestion number (or table row)
     */
    private void loadMaps(final int suggestionNo) {
        // The mouse may be below the rows, or the current suggestions cleared
        if (suggestions == null || suggestionNo < 0 || suggestionNo >= suggestions.size()) {
            return;
        }
        final LatLng latlng = suggestions.get(suggestionNo).getLatlng();
        final String latLngStr = String.format("%f,%f", latlng.getLat(), latlng.getLng());
        final String userLatLngStr = String.format("%f,%f", userPosition.getLat(), userPosition.getLng());

        try {
            String leftUrlString = String.format("%s?size=500x500&markers=color:0xEF4B41%%7C%s&markers=color:0x414BEF%%7C%s",
                    MAPS_URL, latLngStr, userLatLngStr);
            leftMap.setIcon(retrieveGoogleMap(leftUrlString));
            String rightUrlString = String.format("%s?center=%s&zoom=13&size=500x500&markers=color:0xEF4B41%%7C%s",
                            MAPS_URL, latLngStr, latLngStr);
            rightMap.setIcon(retrieveGoogleMap(rightUrlString));
        } catch (IOException e1) {
            e1.printStackTrace();
            leftMap.setIcon(null);
            rightMap.setIcon(null);
        }


    }


    /**
     * Retrieves a google map at a certain url using the cache.
     * @param urlString the url
     * @return the map
     */
    private ImageIcon retrieveGoogleMap(String urlString) throws IOException {
        if (mapCache.containsKey(urlString))
            return mapCache.get(urlString);

        System.out.println();
        System.out.println(urlString);
        ImageIcon map = new ImageIcon(ImageIO.read(new URL(urlString)));
        mapCache.put(urlString, map);

        return map;
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        JPanel mainPanel = new JPanel();
        gui = mainPanel;
        mainPanel.setLayout(new GridBagLayout());
        final JPanel radioPanelContainer = new JPanel();
        radioPanelContainer.setLayout(new FormLayout("fill:d:grow", ""));
        GridBagConstraints gbc;
        gbc = new GridBagConstraints();
        gbc.gridx = 4;
        gbc.gridy = 0;
        gbc.gridheight = 5;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        mainPanel.add(radioPanelContainer, gbc);
        final JScrollPane scrollPane1 = new JScrollPane();
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 4;
        gbc.fill = GridBagConstraints.BOTH;
        mainPanel.add(scrollPane1, gbc);
        outputTable = new JTable();
        scrollPane1.setViewportView(outputTable);
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridBagLayout());
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.gridheight = 2;
        gbc.fill = GridBagConstraints.BOTH;
        mainPanel.add(panel1, gbc);
        userLocationText = new JTextField();
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel1.add(userLocationText, gbc);
        inputText = new JTextField();
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        panel1.add(inputText, gbc);
        final JLabel label1 = new JLabel();
        label1.setText("  User Location  ");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        panel1.add(label1, gbc);
        final JLabel label2 = new JLabel();
        label2.setText("Input");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        panel1.add(label2, gbc);
        leftMap = new JLabel();
        leftMap.setHorizontalAlignment(0);
        leftMap.setText("LeftMap");
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridheight = 6;
        gbc.anchor = GridBagConstraints.WEST;
        mainPanel.add(leftMap, gbc);
        rightMap = new JLabel();
        rightMap.setHorizontalAlignment(0);
        rightMap.setText("RightMap");
        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbc.gridheight = 6;
        gbc.anchor = GridBagConstraints.WEST;
        mainPanel.add(rightMap, gbc);
        output = new JTextPane();
        output.setFocusable(false);
        output.setText("Test");
        output.setMinimumSize(new Dimension(40, 25));
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 2;
        gbc.weightx = 1.0;
        gbc.fill = GridBagConstraints.BOTH;
        mainPanel.add(output, gbc);
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(1, 4, new Insets(0, 0, 0, 0), -1, -1, false, false));
        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 5;
        gbc.fill = GridBagConstraints.BOTH;
        mainPanel.add(panel2, gbc);
        originalRadioButton = new JRadioButton();
        originalRadioButton.setText("Original");
        panel2.add(originalRadioButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        areaRadioButton = new JRadioButton();
        areaRadioButton.setText("Area");
        panel2.add(areaRadioButton, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        countryRadioButton = new JRadioButton();
        countryRadioButton.setText("Country");
        panel2.add(countryRadioButton, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        anywhereRadioButton = new JRadioButton();
        anywhereRadioButton.setText("Anywhere");
        panel2.add(anywhereRadioButton, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        return gui;
    }
}
