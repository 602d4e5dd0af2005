/*
 * Collects summary lines as strings: a bare string marks a category and a key=value string marks a
 * row, the format VirtualSummaryPage parses.
 */
package veltevan.wizard;

import java.util.ArrayList;

public class VirtualSummarySetting implements IWizardSetting
{
	ArrayList<String> data = null;

	public VirtualSummarySetting()
	{
		restoreDefault();
	}

	@Override
	public void restoreDefault()
	{
		data = new ArrayList<String>();
		data.add(" "); // category
		data.add(" = "); // item
	}

	public void clear()
	{
		data.clear();
	}

	public void add(String category)
	{
		data.add(category);
	}

	public void add(String key, String value)
	{
		data.add(key + "=" + value);
	}
}
