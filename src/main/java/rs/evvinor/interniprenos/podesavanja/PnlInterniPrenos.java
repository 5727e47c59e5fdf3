/*
 * Shows the internal-transfer settings as seven two-option radio groups and maps each group to one
 * named stored parameter. The constructor builds the groups with default selections and then loads
 * the stored values through the shared entity manager. Those stored values replace the defaults.
 * getParameters turns the current selections back into Parameter objects. It uses the same seven
 * names that loadParamaters reads, so values saved from this panel load back into the same groups.
 * The first two groups store "true"/"false" and the other five store "izlazna"/"ulazna".
 */
package rs.evvinor.interniprenos.podesavanja;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.util.List;

import javax.persistence.EntityManager;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;

import org.eclipse.persistence.indirection.IndirectList;

import rs.evvinor.db.PzEntityManager;
import rs.evvinor.db.commons.PzParameter;
import rs.evvinor.db.entity.Parameter;
import rs.evvinor.swing.PzPanel;
import rs.evvinor.swing.PzPanelInt;
import rs.evvinor.swing.PzRadioGroup;

/**
 * Implements PzPanelInt so a settings container can read the tab title and the edited parameter
 * list. Each panelRBs field holds one radio group, numbered in the order getParameters emits them.
 */
public class PnlInterniPrenos extends PzPanel implements PzPanelInt {

	
	private static final long serialVersionUID = 9160603564825525045L;
	/**
	 * The label constants double as the selected values, and groups are compared with equals.
	 * NE_FORMIRA_ALOCIRANU and AZURIRA_NE share the text "Ne", which is harmless because each
	 * group compares only against its own constants.
	 */
	public static final String NE_FORMIRA_ALOCIRANU = "Ne";
	public static final String FORMIRA_ALOCIRANU = "Da";
	
	public static final String AZURIRA_DA = "Da";
	public static final String AZURIRA_NE = "Ne";
	
	/**
	 * Groups 3 to 7 all use these two labels, so these labels are what their stored
	 * "izlazna"/"ulazna" values map to.
	 */
	public static final String IZLAZNA_RJ = "Izlazna RJ";
	public static final String ULAZNA_RJ = "Ulazna RJ";
	
	private PzRadioGroup<String> panelRBs1;
	private PzRadioGroup<String> panelRBs2;
	private PzRadioGroup<String> panelRBs3;
	private PzRadioGroup<String> panelRBs4;
	private PzRadioGroup<String> panelRBs5;
	private PzRadioGroup<String> panelRBs6;
	private PzRadioGroup<String> panelRBs7;
	
	/**
	 * initGUI must run first, because loadParamaters calls setSelectedValue on every panelRBs
	 * field. With the order reversed, the fields would still be null.
	 */
	public PnlInterniPrenos(){
		initGUI();
		loadParamaters(PzEntityManager.getEm());
	}
	
	private void initGUI() {
		try {
			
			// With a null layout, each group's setBounds decides where it goes, and the
			// GridBagConstraints passed to add are not applied.
			this.setLayout(null);	
			this.setPaintGradient(true);
			this.setGradient(Color.LIGHT_GRAY, Color.WHITE, GRADIENT_SOUTH_NORTH);
			
			{
				// The preferred size covers the absolute layout. The right column ends at x = 254
				// + 302 = 556, and the lowest group ends at y = 234 + 75 = 309.
				this.setPreferredSize(new Dimension(626, 347));
			}
			panelRBs1 = new PzRadioGroup(new String[] {NE_FORMIRA_ALOCIRANU, FORMIRA_ALOCIRANU});
			BoxLayout panelRBs1Layout = new BoxLayout(panelRBs1, BoxLayout.Y_AXIS);
			panelRBs1.setLayout(panelRBs1Layout);
			this.add(panelRBs1, new GridBagConstraints(1, 1,2,1,0.0,0.0, GridBagConstraints.CENTER,
					GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
			panelRBs1.setBorder(BorderFactory.createTitledBorder("Interni nalog formira alociranu koli\u010dinu"));
			// This is only the initial default. In the constructor, loadParamaters overrides it
			// straight away.
			panelRBs1.setSelectedValue(NE_FORMIRA_ALOCIRANU);
			panelRBs1.setBounds(10, 10, 239, 75);
			panelRBs1.setOpaque(false);
			{
				panelRBs2 = new PzRadioGroup(new String[] {AZURIRA_DA, AZURIRA_NE});
				BoxLayout panelRBs2Layout = new BoxLayout(panelRBs2, BoxLayout.Y_AXIS);
				panelRBs2.setLayout(panelRBs2Layout);
				this.add(panelRBs2, new GridBagConstraints(1, 1,2,1,0.0,0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));
				panelRBs2.setBorder(BorderFactory.createTitledBorder("Prenos cena iz velikoprodaje"));
				panelRBs2.setSelectedValue(AZURIRA_NE);
				panelRBs2.setBounds(253, 10, 302, 75);
				panelRBs2.setOpaque(false);
			}
			{
				panelRBs3 = new PzRadioGroup(new String[] {IZLAZNA_RJ, ULAZNA_RJ});				
				BoxLayout panelRBs3Layout = new BoxLayout(panelRBs3, BoxLayout.Y_AXIS);
				panelRBs3.setLayout(panelRBs3Layout);
				this.add(panelRBs3, new GridBagConstraints(1, 1,2,1,0.0,0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));				
				panelRBs3.setBorder(BorderFactory.createTitledBorder("Pregled internih naloga iz arhive po"));
				panelRBs3.setSelectedValue(IZLAZNA_RJ);
				panelRBs3.setBounds(10, 85, 239, 75);
				panelRBs3.setOpaque(false);
			}
			{
				panelRBs4 = new PzRadioGroup(new String[] {IZLAZNA_RJ, ULAZNA_RJ});		
				BoxLayout panelRBs4Layout = new BoxLayout(panelRBs4, BoxLayout.Y_AXIS);
				panelRBs4.setLayout(panelRBs4Layout);
				this.add(panelRBs4, new GridBagConstraints(1, 1,2,1,0.0,0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));				
				panelRBs4.setBorder(BorderFactory.createTitledBorder("Pregled povratnica iz arhive po"));
				panelRBs4.setSelectedValue(ULAZNA_RJ);
				// The left column is stacked in y order 10, 85, 160, 234, which places group 4
				// below group 5 even though it is declared before it.
				panelRBs4.setBounds(9, 234, 239, 75);
				panelRBs4.setOpaque(false);
				
			}
			{
				panelRBs5 = new PzRadioGroup(new String[] {IZLAZNA_RJ, ULAZNA_RJ});	
				BoxLayout panelRBs5Layout = new BoxLayout(panelRBs5, BoxLayout.Y_AXIS);
				panelRBs5.setLayout(panelRBs5Layout);				
				this.add(panelRBs5, new GridBagConstraints(1, 1,2,1,0.0,0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));				
				panelRBs5.setBorder(BorderFactory.createTitledBorder("Pregled primopredajnica iz arhive po"));
				panelRBs5.setSelectedValue(IZLAZNA_RJ);
				panelRBs5.setBounds(10, 160, 239, 75);
				panelRBs5.setOpaque(false);
				
			}
			{
				panelRBs6 = new PzRadioGroup(new String[] {IZLAZNA_RJ, ULAZNA_RJ});
				BoxLayout panelRBs6Layout = new BoxLayout(panelRBs6, BoxLayout.Y_AXIS);
				panelRBs6.setLayout(panelRBs6Layout);
				this.add(panelRBs6, new GridBagConstraints(1, 1,2,1,0.0,0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));				
				panelRBs6.setBorder(BorderFactory.createTitledBorder("Pregled zaduzenja nase konsignacije iz arhive po"));
				panelRBs6.setSelectedValue(IZLAZNA_RJ);
				panelRBs6.setBounds(254, 85, 302, 75);
				panelRBs6.setOpaque(false);	
				
			}
			{
				panelRBs7 = new PzRadioGroup(new String[] {IZLAZNA_RJ, ULAZNA_RJ});	
				BoxLayout panelRBs7Layout = new BoxLayout(panelRBs7, BoxLayout.Y_AXIS);
				panelRBs7.setLayout(panelRBs7Layout);
				this.add(panelRBs7, new GridBagConstraints(1, 1,2,1,0.0,0.0, GridBagConstraints.CENTER,
						GridBagConstraints.BOTH, new Insets(0,0,0,0),0,0));				
				panelRBs7.setBorder(BorderFactory.createTitledBorder("Pregled povratnica nase konsignacije iz arhive po"));
				panelRBs7.setSelectedValue(ULAZNA_RJ);
				panelRBs7.setBounds(254, 160, 302, 75);
				panelRBs7.setOpaque(false);
				
			}
		} catch (Exception e) {
			// Exceptions are printed and not rethrown, so the constructor continues and calls
			// loadParamaters.
			e.printStackTrace();
		}
	}
	
	@Override
	public List<Parameter> getParameters() {
		// Entries are added in group order 1 to 7, one Parameter per group, so the result always
		// holds seven entries.
		List<Parameter> parametri = new IndirectList<Parameter>();
		Parameter p = new Parameter();
		// Only an exact "Ne" selection gives "false", and any other selection gives "true". For
		// example, choosing "Da" yields INT_NAL_FORM_ALOC=true.
		if(panelRBs1.getSelectedValue().equals(NE_FORMIRA_ALOCIRANU)){
			p.setName("INT_NAL_FORM_ALOC");
			p.setValue("false");
		}else{
			p.setName("INT_NAL_FORM_ALOC");
			p.setValue("true");
		}
		parametri.add(p);
		
		p = new Parameter();
		if(panelRBs2.getSelectedValue().equals(AZURIRA_NE)){
			p.setName("INT_NAL_AZURIRA_CENE");
			p.setValue("false");
		}else{
			p.setName("INT_NAL_AZURIRA_CENE");
			p.setValue("true");
		}
		parametri.add(p);
		p = new Parameter();
		// For the archive groups, "Izlazna RJ" maps to "izlazna" and any other selection maps to
		// "ulazna".
		if(panelRBs3.getSelectedValue().equals(IZLAZNA_RJ)){
			p.setName("INT_NAL_IZ_ARHIVE");
			p.setValue("izlazna");
		}else{
			p.setName("INT_NAL_IZ_ARHIVE");
			p.setValue("ulazna");
		}
		parametri.add(p);
		p = new Parameter();
		if(panelRBs4.getSelectedValue().equals(IZLAZNA_RJ)){
			p.setName("POVRATNICA_IZ_ARHIVE");
			p.setValue("izlazna");
		}else{
			p.setName("POVRATNICA_IZ_ARHIVE");
			p.setValue("ulazna");
		}
		parametri.add(p);
		p = new Parameter();
		if(panelRBs5.getSelectedValue().equals(IZLAZNA_RJ)){
			p.setName("PRIMOPREDAJNICA_IZ_ARHIVE");
			p.setValue("izlazna");
		}else{
			p.setName("PRIMOPREDAJNICA_IZ_ARHIVE");
			p.setValue("ulazna");
		}
		parametri.add(p);
		p = new Parameter();
		if(panelRBs6.getSelectedValue().equals(IZLAZNA_RJ)){
			p.setName("ZADUZENJE_KONS_IZ_ARHIVE");
			p.setValue("izlazna");
		}else{
			p.setName("ZADUZENJE_KONS_IZ_ARHIVE");
			p.setValue("ulazna");
		}
		parametri.add(p);
		p = new Parameter();
		if(panelRBs7.getSelectedValue().equals(IZLAZNA_RJ)){
			p.setName("POVRATNICA_KONS_IZ_ARHIVE");
			p.setValue("izlazna");
		}else{
			p.setName("POVRATNICA_KONS_IZ_ARHIVE");
			p.setValue("ulazna");
		}
		parametri.add(p);
		return parametri;
	}

	@Override
	public String getTabName() {
		// This is the title shown for this panel's tab.
		return "Interni prenos";
	}
	
	/**
	 * Each lookup passes a second argument that matches the group's initGUI default. The stored
	 * text is compared case-insensitively, so "TRUE" or "Izlazna" still matches. Any value that
	 * does not match selects the opposite option. For example, a stored "x" for INT_NAL_IZ_ARHIVE
	 * selects Ulazna RJ.
	 */
	public void loadParamaters(final EntityManager em){
		if(PzParameter.getParameterValue("INT_NAL_FORM_ALOC", "false", em).equalsIgnoreCase("true"))
			panelRBs1.setSelectedValue(FORMIRA_ALOCIRANU);
		else panelRBs1.setSelectedValue(NE_FORMIRA_ALOCIRANU);
		
		if(PzParameter.getParameterValue("INT_NAL_AZURIRA_CENE","false",em).equalsIgnoreCase("true"))
			panelRBs2.setSelectedValue(AZURIRA_DA);
		else panelRBs2.setSelectedValue(AZURIRA_NE);
		
		if(PzParameter.getParameterValue("INT_NAL_IZ_ARHIVE","izlazna",em).equalsIgnoreCase("izlazna"))
			panelRBs3.setSelectedValue(IZLAZNA_RJ);
		else panelRBs3.setSelectedValue(ULAZNA_RJ);
		
		// Groups 4 and 7 test for "ulazna" rather than "izlazna", matching their Ulazna RJ
		// default. Here an unrecognised value selects Izlazna RJ.
		if(PzParameter.getParameterValue("POVRATNICA_IZ_ARHIVE","ulazna",em).equalsIgnoreCase("ulazna"))
			panelRBs4.setSelectedValue(ULAZNA_RJ);
		else panelRBs4.setSelectedValue(IZLAZNA_RJ);
		
		
		if(PzParameter.getParameterValue("PRIMOPREDAJNICA_IZ_ARHIVE","izlazna",em).equalsIgnoreCase("izlazna"))
			panelRBs5.setSelectedValue(IZLAZNA_RJ);
		else panelRBs5.setSelectedValue(ULAZNA_RJ);
		
		if(PzParameter.getParameterValue("ZADUZENJE_KONS_IZ_ARHIVE","izlazna",em).equalsIgnoreCase("izlazna"))
			panelRBs6.setSelectedValue(IZLAZNA_RJ);
		else panelRBs6.setSelectedValue(ULAZNA_RJ);
		
		// The panel does not commit anything itself; these reads only set the selections shown.
		if(PzParameter.getParameterValue("POVRATNICA_KONS_IZ_ARHIVE","ulazna",em).equalsIgnoreCase("ulazna"))
			panelRBs7.setSelectedValue(ULAZNA_RJ);
		else panelRBs7.setSelectedValue(IZLAZNA_RJ);
	}

	

}
