/*
 * Holds the wizard's partition choices: the volume name, the pool size, whether partitions are
 * created, and a list of entries built by a factory method whose results the caller appends.
 */
package veltevan.wizard;

import java.util.ArrayList;

public class VirtualPartitionWizardSetting implements IWizardSetting
{
	class VirtualPartitionEntry
	{
		String partitionName;
		long partitionSize;
		boolean isMap;
		
		boolean isInitialized;
		boolean isThinProvisioning;
	}

	String vLVname;
	long poolSize;

	boolean isCreateVirtualPartition;
	int partitionNumber;

	ArrayList<VirtualPartitionEntry> virtualPartitionEntryList;

	public VirtualPartitionWizardSetting()
	{
		vLVname = "";
		poolSize = 1 * 1024 * 1024 * 1024L; // 1GB
		isCreateVirtualPartition = false;
		partitionNumber = 1;
		virtualPartitionEntryList = new ArrayList<VirtualPartitionEntry>();
	}

	@Override
	public void restoreDefault()
	{
		vLVname = "";
		poolSize = 1 * 1024 * 1024 * 1024L; // 1GB
		isCreateVirtualPartition = false;
		partitionNumber = 1;
		// Clears the list in place, so any code holding this list sees it emptied.
		virtualPartitionEntryList.clear();
	}

	/**
	 * Only builds the entry; it is not added to virtualPartitionEntryList, so the caller must
	 * append it.
	 */
	public VirtualPartitionEntry createVirtualPartitionEntry(String name, long size, boolean isInitialized, boolean isThinProvisioning, boolean isMap)
	{
		VirtualPartitionEntry entry = new VirtualPartitionEntry();

		entry.partitionName = name;
		entry.partitionSize = size;
		entry.isInitialized = isInitialized;
		entry.isThinProvisioning = isThinProvisioning;
		entry.isMap = isMap;

		return entry;
	}

}
