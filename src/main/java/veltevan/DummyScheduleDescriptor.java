/*
 * Wraps one scheduled controller task as a row of the owning device's task table. A task is built
 * either from a controller ScheduleDescriptor, whose values mapping copies in, or from raw values
 * plus a DummyScheduleMediaScan parameter. Both constructors then register it in device.tasks
 * under its identifier and call initModel to update or add its row in device.tmodTaskList. The
 * table keeps the identifier in column 0 and a 1-based rank in column 1, which setIndex derives
 * from the sorted identifiers. delMe removes the task from the table or from the real controller.
 */
package veltevan;

import autoraidclass.data.EIObject;
import autoraidclass.data.MediaScanScheduleDescriptor;
import autoraidclass.data.ScheduleDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import tool.Tool;

public class DummyScheduleDescriptor
{
    /**
     * Owner frame, handed to DummyScheduleMediaScan so it can build localized description text.
     */
    MainFrame parent;
    /**
     * Device whose tasks map and tmodTaskList table this task registers in.
     */
    DummyDevice device;
    
    private int id = 0;
    /**
     * 1-based position of id among all table identifiers in ascending order; stays 0 until
     * setIndex finds the id.
     */
    private int idx = 0;
    /**
     * Bit 0 is read by getIsExeOnCtlrInit.
     */
    private int mode = 0;
    private long startTime = 0;
    private int period = 0;
    private String identifierString = "MediaScan";
    private String description;
    private ScheduleDescriptor realScheduleDescriptor;
    
    /**
     * A DummyScheduleMediaScan when set; stays null when the controller parameter is of another
     * type.
     */
    private Object parameter;

    public DummyScheduleDescriptor()
    {
    }
    
    public DummyScheduleDescriptor(MainFrame parent, DummyDevice device, ScheduleDescriptor realScheduleDescriptor)
    {
        this.parent = parent;
        this.device = device;
        // The descriptor must be stored before mapping, which reads every value from it; mapping
        // must run before the put below so that id is known.
        setRealScheduleDescriptor(realScheduleDescriptor);
        mapping();
        
        device.tasks.put(new Integer(id), this);
        initModel();
    }
    
    public DummyScheduleDescriptor(MainFrame parent, DummyDevice device, int identifier, int mode, long startTime, int period, String identifierString, Object parameterObj)
    {
        this.parent = parent;
        this.device = device;

        // no identifier given: use one above the highest existing task identifier
        if(identifier == 0)
        {
            // Each task whose identifier is at least the running value raises it to that
            // identifier plus one, so the result is the maximum plus one in any order; e.g.
            // identifiers 7, 3, 5 give 8. With no tasks the identifier stays 0.
            ArrayList temp = new ArrayList(device.tasks.values());
            for (int i = 0; i < temp.size(); i++)
            {
                DummyScheduleDescriptor dsd = (DummyScheduleDescriptor) temp.get(i);
                if (dsd.getIdentifier() >= identifier)
                {
                    identifier = dsd.getIdentifier() + 1;
                }
            }
        }
        id = identifier;
        this.mode = mode;
        this.startTime = startTime;
        this.period = period;
        this.identifierString = identifierString;
        // parameterObj must be a DummyScheduleMediaScan, or the cast throws ClassCastException.
        this.description = ((DummyScheduleMediaScan) parameterObj).getDescription();
        this.parameter = parameterObj;
        
        device.tasks.put(new Integer(id), this);
        initModel();
    }

    private void mapping()
    {
        id = getRealScheduleDescriptor().getIdentifier();
        mode = getRealScheduleDescriptor().getMode();
        // The controller time offset, divided by 1000, is added to the descriptor's starting time.
        startTime = getRealScheduleDescriptor().getStartingTime()
                + device.ctlrParameter.controllerParam.getCtlrTimeOffset() / 1000;
        period = getRealScheduleDescriptor().getPeriod();
        identifierString = getRealScheduleDescriptor().getIdentifierString();
        
        EIObject taskParameter = getRealScheduleDescriptor().getParameterObj();
        
        // Only media-scan parameters are converted; for any other type, description and parameter
        // stay null.
        if (taskParameter instanceof MediaScanScheduleDescriptor)
        {
            DummyScheduleMediaScan temp = new DummyScheduleMediaScan(parent, (MediaScanScheduleDescriptor)taskParameter);
            this.description = temp.getDescription();
            this.parameter = temp;
        }
    }
    
    private void initModel()
    {
        int i = 0;
        // Looks for the row whose column 0 holds this identifier; if none matches, i ends equal to
        // getRowCount.
        for (; i < device.tmodTaskList.getRowCount(); i++)
        {
            if (((Integer) device.tmodTaskList.getValueAt(i, 0)).intValue() == getIdentifier())
            {
                // The rank is recomputed against the current identifiers before it is written to
                // column 1.
                this.setIndex();
                device.tmodTaskList.setValueAt(getIndex(), i, 1);
                device.tmodTaskList.setValueAt(getIdentifierString(), i, 2);
                device.tmodTaskList.setValueAt(new Long(getStartingTime()), i, 3);
                device.tmodTaskList.setValueAt(new Integer(getPeriod()), i, 4);
                device.tmodTaskList.setValueAt(getDescription(), i, 5);
                break;
            }
        }
        // No row matched: append one with the columns identifier, index, identifierString,
        // starting time, period and description.
        if (i == device.tmodTaskList.getRowCount())
        {
            Vector temp = new Vector();
            temp.addElement(new Integer(getIdentifier()));
            temp.addElement(new Integer(getIndex()));
            temp.addElement(getIdentifierString());
            temp.addElement(new Long(getStartingTime()));
            temp.addElement(new Integer(getPeriod()));
            temp.addElement(getDescription());

            device.tmodTaskList.insertRow(i, temp);
            // The index is computed only after insertion, because setIndex ranks against the
            // identifiers in the table and the new one is not there before; this overwrites the
            // placeholder in column 1.
            this.setIndex();
            device.tmodTaskList.setValueAt(getIndex(), i, 1);
        }
 
        device.tmodTaskList.fireTableDataChanged();
    }
    
    public void setIndex()
    {
        // Copies column 0 and sorts it ascending; idx becomes the position plus one. For example,
        // identifiers 9, 2, 5 sort to 2, 5, 9, so identifier 5 gets 2. If the identifier is
        // absent, idx keeps its previous value.
        int[] id = new int[device.tmodTaskList.getRowCount()];
        for (int i = 0; i < device.tmodTaskList.getRowCount(); i++)
        {
            id[i] = ((Integer)device.tmodTaskList.getValueAt(i, 0)).intValue();
        }
        Arrays.sort(id);
        for (int i = 0; i < device.tmodTaskList.getRowCount(); i++)
        {
            if (id[i] == getIdentifier())
            {
                idx = i+1;
                break;
            }
        }
    }

    /**
     * Returns an empty string on success or when physicalOperation is false; otherwise returns the
     * exception text.
     */
    public String delMe(boolean physicalOperation)
    {
        if(physicalOperation)
        {
            // In dummy mode, only the first table row with this identifier is removed.
            if(device.mainFrame.dummyMode)
            {
                for (int j = 0; j < device.tmodTaskList.getRowCount(); j++)
                {
                    if (this.id == ((Integer) device.tmodTaskList.getValueAt(j, 0)).intValue())
                    {
                        device.tmodTaskList.removeRow(j);
                        break;
                    }
                }
            }
            else
            {
                try
                {
            		// On a real controller the task is cleared there, and device.initTasks reloads
            		// the task list.
            		device.realDevice.clearScheduledTask(this.id);
        			device.initTasks();
        		}
        		catch (Exception ex)
        		{
        			Tool.printDebugMsg(ex);
        			ex.printStackTrace();
        			// After a failure the task list is reloaded again; an error from this reload
        			// is ignored, and the first exception's text is returned.
        			try
        			{
        			    device.initTasks();
        		    }
        		    catch (Exception e)
        		    {}
                    return ex.toString();
                }
            }
        }
		return "";
    }
    
    public int getIdentifier()
    {
        return id;
    }

    public int getIndex()
    {
        return idx;
    }
    
    public int getMode()
    {
        return mode;
    }

    public long getStartingTime()
    {
        return startTime;
    }

    public int getPeriod()
    {
        return period;
    }

    public String getIdentifierString()
    {
        return identifierString;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean getIsExeOnCtlrInit()
    {
        // Tests bit 0 of mode, which the byte cast leaves intact: mode 3 gives true, mode 2 gives
        // false.
        if (((byte) getMode() & 0x01) == 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    public Object getParameter()
    {
        return parameter;
    }

    private void setRealScheduleDescriptor(ScheduleDescriptor realScheduleDescriptor)
    {
        this.realScheduleDescriptor = realScheduleDescriptor;
    }

    private ScheduleDescriptor getRealScheduleDescriptor()
    {
        return realScheduleDescriptor;
    }

}
