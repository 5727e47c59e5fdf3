package rs.evvinor.swing;

import java.util.List;

import rs.evvinor.db.entity.Parameter;

/**
 * A settings tab: its caption and the parameters it wants saved.
 */
public interface PzPanelInt {

    String getTabName();

    List<Parameter> getParameters();
}
