/*
 * Shows the wizard summary as a read-only property sheet grouped by category, rebuilding its rows
 * from a VirtualSummarySetting's string list each time initPage runs.
 */
package veltevan.wizard;

import com.l2fprod.common.propertysheet.DefaultProperty;
import com.l2fprod.common.propertysheet.Property;
import com.l2fprod.common.propertysheet.PropertySheetPanel;

import java.util.ArrayList;

import veltevan.MainFrame;

public class VirtualSummaryPage extends PropertySheetPanel implements IWizardPage
{
	private static final long serialVersionUID = 5878907363759013809L;
	VirtualSummarySetting defaultSetting = new VirtualSummarySetting();

	public VirtualSummaryPage(MainFrame parent)
	{
		super();
		setMode(PropertySheetPanel.VIEW_AS_CATEGORIES);
		setToolBarVisible(false);
		setRestoreToggleStates(true);

		initPage(defaultSetting);
	}

	@Override
	public boolean checkCondition()
	{
		return true;
	}

	@Override
	public IWizardSetting getSetting()
	{
		return defaultSetting;
	}

	@Override
	public void initPage(IWizardSetting setting)
	{
		if (setting != null)
		{
			if (setting instanceof VirtualSummarySetting)
			{
				defaultSetting = (VirtualSummarySetting) setting;
			}
		}

		// An entry without '=' starts a category, and an entry with '=' becomes a row in the
		// latest category, split at the first '=': 'Name=a=b' shows 'Name' with value 'a=b'. Rows
		// before any category get an empty category.
		ArrayList data = defaultSetting.data;

		// Old rows are dropped first so that re-initializing the page does not duplicate them.
		removeAllProperties();

		String category = "";
		for (int i = 0; i < data.size(); i++)
		{
			String one = (String) data.get(i);

			if (one.indexOf("=") == -1)
			{
				category = one;
			}
			else
			{
				DefaultProperty p = new DefaultProperty();
				p.setCategory(category);
				p.setDisplayName(one.substring(0, one.indexOf("=")));
				p.setValue(one.substring(one.indexOf("=") + 1, one.length()));
				addProperty(p);
			}
		}
	}
	
	public void removeAllProperties() 
    {
		Property[] prop = getProperties();
		if (prop != null && prop.length > 0)
		{
	     	for (int i = 0; i < prop.length; i++)
	    	{
				removeProperty(prop[i]);
	     	}
		}
    }
}
