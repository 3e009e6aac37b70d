/*
 * Drives DYMGuiApp's components without showing a window. A server process started from
 * stubs/MapServer.java serves the map images, and its URL reaches the app through the
 * elnevia.maps.url system property before any test runs. One test checks the suggestion table and
 * the two map images shown when the mouse is over the first row. The other checks the messages for
 * a bad user location and bad input.
 */
package com.elnevia.dym;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.elnevia.StandInServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The GUI tester, built and set up as its main does, without a window.
 */
public class DYMGuiAppTest {
    private static StandInServer maps;

    @BeforeClass
    public static void startTheMapStandIn() throws Exception {
        // Started once for the class and stopped after all tests, so both tests share one port.
        maps = new StandInServer("stubs/MapServer.java");
        // Set before any DYMGuiApp is created, so every app the tests build fetches its maps from
        // this server.
        System.setProperty("elnevia.maps.url", "http://localhost:" + maps.port + "/staticmap");
    }

    @AfterClass
    public static void stopTheMapStandIn() {
        maps.close();
    }

    /**
     * Searches depth first and returns matches in component order; the search does not look inside
     * a component that itself matches.
     */
    private static <T extends Component> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component c : container.getComponents()) {
            if (type.isInstance(c)) {
                found.add(type.cast(c));
            } else if (c instanceof Container) {
                found.addAll(find((Container) c, type));
            }
        }
        return found;
    }

    @Test
    public void fillsItsTableAndShowsBothMapsOfTheSuggestionUnderTheMouse() throws Exception {
        DYMGuiApp app = new DYMGuiApp();
        // Called directly, since no window is shown, to fill the components as after showing.
        app.afterShow();
        // The root of the form's components, searched below for the table, the labels and the text
        // fields.
        Container gui = (Container) app.$$$getRootComponent$$$();
        JTable table = find(gui, JTable.class).get(0);
        assertEquals(20, table.getRowCount());
        assertTrue(((String) table.getValueAt(0, 1)).matches("[^.]+\\.[^.]+\\.[^.]+"));

        // A mouse move at x 5, halfway down the first row, puts the mouse over the first
        // suggestion.
        table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_MOVED, 0, 0, 5, table.getRowHeight() / 2, 0, false));
        List<BufferedImage> images = new ArrayList<>();
        for (JLabel label : find(gui, JLabel.class)) {
            if (label.getIcon() != null) {
                images.add((BufferedImage) ((ImageIcon) label.getIcon()).getImage());
            }
        }
        // Only labels that have icons count, so both maps must be loaded by the time dispatchEvent
        // returns.
        assertEquals(2, images.size());
        assertEquals(500, images.get(0).getWidth());
        assertEquals(500, images.get(1).getHeight());
        // the zoomed map (the right one) comes in another colour
        assertNotEquals(images.get(0).getRGB(250, 250), images.get(1).getRGB(250, 250));
    }

    @Test
    public void saysWhenTheUserLocationOrTheInputIsNotThreeWords() throws Exception {
        DYMGuiApp app = new DYMGuiApp();
        app.afterShow();
        Container gui = (Container) app.$$$getRootComponent$$$();
        List<JTextField> fields = find(gui, JTextField.class);
        // Assumes that the first two text fields in component order are the user location and the
        // input.
        JTextField userLocation = fields.get(0), input = fields.get(1);
        JTextPane output = find(gui, JTextPane.class).get(0);

        userLocation.setText("qqxqq.home.raft");
        // setText updates the output at once, so each message is checked straight after it.
        assertEquals("Entered user location is not a valid w3w.", output.getText());
        userLocation.setText("index.home");
        assertEquals("Please enter a user location as a w3w.", output.getText());
        // A valid location comes first, so the message that follows is about the input.
        userLocation.setText("index.home.raft");
        input.setText("index.home");
        assertEquals("Please enter a w3w.", output.getText());
    }
}
