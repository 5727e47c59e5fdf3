/*
 * Shows a dialog that asks how prices in the receiving unit are formed, and writes the answer into
 * the parameter map stored in the session under InterniNalogTransformer.TRANSFORMER. initGUI
 * builds a radio group with two options, a margin field, a note and a confirm button, with this
 * dialog as the button's listener. The radio listener and the constructors call setEnabledMarza,
 * so the margin controls are usable only while the second option is selected. On confirm, MARZA
 * gets 0 for the first option or the entered value for the second, and then the dialog disposes
 * itself. The session map must already exist when the button is pressed.
 */
package rs.evvinor.interniprenos.transformation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import rs.evvinor.swing.PzButton;
import rs.evvinor.swing.PzDialog;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzRadioGroup;
import rs.evvinor.swing.event.PzRadioGroupEvent;
import rs.evvinor.swing.event.PzRadioGroupListener;
import rs.evvinor.swing.fields.PzDoubleField;

public class InterniNalogTransformerParametri extends PzDialog
{
    /**
     * The option labels are also the values compared in the listener and in actionPerformed, so
     * changing a label's text changes both the display and the matching. PARAMETER_MARZA is the
     * key written into the session map.
     */
    private static final String ZADRZI_TRENUTNU = "Zadrži trenutnu";
    private static final String UNESI_PROCENAT_MARZE = "Unesi procenat marže";
    private static final String PARAMETER_MARZA = "MARZA";
    
    private PzPanel pnlGlavni;
    private JPanel pnlButton;
    private JLabel lblMarza;
    private JLabel lblNapomena;
    private PzDoubleField dfMarza;
    private PzRadioGroup panelRBs;
    private PzPanel pnlIzbor;
    private PzButton btnPotvrdi;

    /**
     * Opens the dialog on its own, without a parent, and disposes the window when it is closed.
     */
    public static void main(String[] args) 
    {
        try 
        {
            InterniNalogTransformerParametri inst = new InterniNalogTransformerParametri();
            inst.setDefaultCloseOperation(PzDialog.DISPOSE_ON_CLOSE);
            inst.setVisible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * setEnabledMarza must run after initGUI, which creates the controls it touches. It sets the
     * disabled state to match the preselected first option directly, rather than relying on the
     * listener.
     */
    public InterniNalogTransformerParametri()
    {
        super();
        initGUI();
        setEnabledMarza(false);
    }

    /**
     * Same setup as the no-argument constructor, with parent passed on to the PzDialog
     * constructor.
     */
    public InterniNalogTransformerParametri(PzDialog parent)
    {
        super(parent);
        initGUI();
        setEnabledMarza(false);
    }
    
    /**
     * Builds the nested layout, with pnlIzbor over the first three grid rows of pnlGlavni and
     * pnlButton in the fourth. Any exception is printed, and the dialog keeps whatever was built
     * up to that point.
     */
    private void initGUI() 
    {
        try 
        {
            BorderLayout thisLayout = new BorderLayout();
            getContentPane().setLayout(thisLayout);
            this.setPreferredSize(new java.awt.Dimension(400, 200));
            {
                pnlGlavni = new PzPanel();
                GridBagLayout pnlGlavniLayout1 = new GridBagLayout();
                GridBagLayout pnlGlavniLayout = new GridBagLayout();

                getContentPane().add(pnlGlavni, BorderLayout.CENTER);
                {
                    // Only the last row has weight, so extra height goes to the button row while
                    // the option rows keep heights of 33, 43 and 38.
                    pnlGlavniLayout1.rowWeights = new double[] {0.0, 0.0, 0.0, 0.1};
                    pnlGlavniLayout1.rowHeights = new int[] {33, 43, 38, 7};
                    pnlGlavniLayout1.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
                    pnlGlavniLayout1.columnWidths = new int[] {7, 7, 7, 7};
                    pnlGlavni.setLayout(pnlGlavniLayout1);

                    {
                        pnlIzbor = new PzPanel();
                        GridBagLayout pnlIzborLayout = new GridBagLayout();
                        pnlGlavni.add(pnlIzbor, new GridBagConstraints(0, 0, 4, 3, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

                        pnlIzborLayout.rowWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.1};
                        // Column 1, 180 wide, holds the radio group over rows 1 to 4. Columns 2
                        // and 3 hold the margin label and field in row 3, and row 5 holds the note
                        // across four columns.
                        pnlIzborLayout.rowHeights = new int[] {10, 20, 20, 25, 10, 25, 7};
                        pnlIzborLayout.columnWeights = new double[] {0.0, 0.0, 0.0, 0.0, 0.1};
                        pnlIzborLayout.columnWidths = new int[] {11, 180, 55, 80, 7};
                        pnlIzbor.setLayout(pnlIzborLayout);

                        {
                            panelRBs = new PzRadioGroup(new String[] {ZADRZI_TRENUTNU, UNESI_PROCENAT_MARZE});

                            BoxLayout panelRBsLayout = new BoxLayout(panelRBs, javax.swing.BoxLayout.Y_AXIS);
                            panelRBs.setLayout(panelRBsLayout);
                            pnlIzbor.add(panelRBs, new GridBagConstraints(1, 1, 1, 4, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

                            panelRBs.setBorder(BorderFactory.createTitledBorder("Formiranje cena u ulaznoj RJ"));
                            // Preselecting the first option matches the disabled margin state that
                            // the constructors set.
                            panelRBs.setSelectedValue(ZADRZI_TRENUTNU);

                            panelRBs.addRadioGroupListener(new PzRadioGroupListener() {
                                public void selectionChanged(PzRadioGroupEvent evt) {
                                    // Only SELECTED events are handled, so a deselection event
                                    // never toggles the margin controls.
                                    if(evt.getStateChange() == ItemEvent.SELECTED)
                                    {
                                        if(evt.getValue().equals(ZADRZI_TRENUTNU))
                                        {
                                            setEnabledMarza(false);
                                        }
                                        else if(evt.getValue().equals(UNESI_PROCENAT_MARZE))
                                        {
                                            setEnabledMarza(true);
                                        }
                                    }
                                }
                            });
                        }
                        {
                            lblMarza = new JLabel();
                            pnlIzbor.add(lblMarza, new GridBagConstraints(2, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 10, 0, 0), 0, 0));
                            lblMarza.setText("Marža");
                        }
                        {
                            dfMarza = new PzDoubleField();
                            pnlIzbor.add(dfMarza, new GridBagConstraints(3, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
                        }
                        {
                            lblNapomena = new JLabel();
                            pnlIzbor.add(lblNapomena, new GridBagConstraints(1, 5, 4, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.BOTH, new Insets(0, 5, 0, 0), 0, 0));
                            lblNapomena.setText("Napomena: Marža se računa za sve artikle");
                        }
                    }

                    {
                        pnlButton = new JPanel();
                        pnlGlavni.add(pnlButton, new GridBagConstraints(0, 3, 4, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

                        {
                            btnPotvrdi = new PzButton();
                            pnlButton.add(btnPotvrdi, new GridBagConstraints(1, 7, 2, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 25, 0, 25), 0, 0));
                            btnPotvrdi.setBounds(195, 12, 133, 30);
                            btnPotvrdi.setText("Potvrdi");
                            btnPotvrdi.setFont(new Font("Tahoma", Font.BOLD, 12));
                            btnPotvrdi.setIcon(new ImageIcon(getClass().getClassLoader().getResource("rs/evvinor/interniprenos/resource/img/check.png")));
                            btnPotvrdi.setPreferredSize(new java.awt.Dimension(115, 33));
                            // actionPerformed matches on this command string to recognise the
                            // confirm button.
                            btnPotvrdi.setActionCommand("potvrdi");
                            btnPotvrdi.addActionListener(this);
                        }
                    }
                }

                pnlGlavniLayout.rowWeights = new double[] {0.1, 0.1, 0.1, 0.1};
                pnlGlavniLayout.rowHeights = new int[] {7, 7, 7, 7};
                pnlGlavniLayout.columnWeights = new double[] {0.1, 0.1, 0.1, 0.1};
                pnlGlavniLayout.columnWidths = new int[] {7, 7, 7, 7};

            }


            // pack sizes the window from its preferred size, which is the 400 by 200 set on the
            // dialog above.
            pack();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The event source is cast to PzButton, so this listener must only be registered on PzButton
     * sources.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        PzButton button = (PzButton)e.getSource();
        String actionCommand = button.getActionCommand();
        if(actionCommand.equals("potvrdi"))
        {
            @SuppressWarnings("unchecked")
            HashMap<String, Object> map = (HashMap<String, Object>)getSession().getParameter(InterniNalogTransformer.TRANSFORMER);
            Object transformacija = panelRBs.getSelectedValue();
            if(transformacija.equals(ZADRZI_TRENUTNU))
            {
                // Keeping the current prices is stored as a margin of 0.
                map.put(PARAMETER_MARZA, 0d);
            }
            else
            {
                // Example: entering -5 brings up the confirmation, and answering Yes stores -5. A
                // value of 12.5 is stored without asking.
                double marza = dfMarza.getVal();
                if(marza < 0)
                {
                    int rez = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this), "Marža je negativna. OK?", "Informacija", JOptionPane.YES_NO_OPTION);
                    if(rez != JOptionPane.YES_OPTION)
                    {
                        // Answering No or closing the question leaves the dialog open and the map
                        // untouched, so the user can correct the value.
                        return;
                    }
                }
                map.put(PARAMETER_MARZA, dfMarza.getVal());
            }
            
            // The dialog closes only after a value has been stored.
            dispose();
        }
    }
    
    /**
     * Switches the margin controls as a group. When disabled, the label and field lose
     * focusability and the field becomes read-only rather than disabled. The note is visible only
     * while the margin applies.
     */
    private void setEnabledMarza(boolean enabled)
    {
        lblMarza.setEnabled(enabled);
        lblMarza.setFocusable(enabled);
        dfMarza.setEditable(enabled);
        dfMarza.setFocusable(enabled);
        lblNapomena.setVisible(enabled);
    }    
}
