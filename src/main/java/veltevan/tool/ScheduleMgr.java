/*
 * Keeps one agent's NDMP data-server connection on its own thread, loads that agent's schedules
 * and events, and acts on notifications the server sends. Each run pass logs in if needed, then
 * calls updateSchedules and initScheduleEvent, records this manager in the parent's
 * scheduleServerList, sets initStatus and pauses until setRefresh(true) resumes it. As an
 * Observer, update only queues server messages in notifys. The inner NotifyHandleThread takes them
 * off one at a time and hands them to recvNotify, which reloads lists or retries the connection.
 * updateSchedules also picks schedules to remove and sends them to ToolLib.delSchedules.
 */
package veltevan.tool;

import autoraidclass.concurrent.CopyOnWriteArrayList;
import autoraidclass.data.ProxyErrInfo;
import autoraidclass.dataService.SMP;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JOptionPane;

import ndmp.data.Rule;
import ndmp.data.Schedule;
import ndmp.data.nEvent;

import ndmpc.data.DataServer;

import veltevan.MainFrame;

import ntool.SchedulerLib;

import tool.IftThread;
import tool.Tool;

import xdr.Data;
import xdr.XdrException;

public class ScheduleMgr extends IftThread implements Observer {
    MainFrame parent;
    private String agentIp;
    /**
     * Stays null until run logs in or setDataServer is called; getDataServer throws rather than
     * returning null.
     */
    private DataServer dataServer = null;
    ProxyErrInfo proxyInfo;
    private boolean initData = false;
    /**
     * Emptied and refilled by each updateSchedules; getSchedules returns this same list object, so
     * holders of it see each reload.
     */
    private List schedules = Collections.synchronizedList(new ArrayList());
    /**
     * After a full reload it holds at most NumOfScheduleEvts events, with the oldest dropped from
     * the front.
     */
    public CopyOnWriteArrayList scheduleEventList = new CopyOnWriteArrayList();
    /**
     * Queue of raw server messages between update and NotifyHandleThread; its own monitor is used
     * for wait and notifyAll.
     */
    public CopyOnWriteArrayList notifys = new CopyOnWriteArrayList();
    NotifyHandleThread notifyThread = new NotifyHandleThread();
    private boolean connectedNdmpServer = false;
    static final int NumOfScheduleEvts = 1024;
    /**
     * Holds one of the three STATUS_INIT values below; run sets OK or FAIL at the end of each
     * pass.
     */
    private int initStatus = STATUS_INIT_IN_PROGRESS;
    static final int STATUS_INIT_IN_PROGRESS = 1;
    static final int STATUS_INIT_OK = 2;
    static final int STATUS_INIT_FAIL = -1;
    static final int BUFFER = 2048;

    /**
     * The manager thread is started here. notifyThread is only named and made a daemon here, before
     * the manager thread starts: run starts it after the first successful login.
     */
    public ScheduleMgr(MainFrame parent, String ip) {
        this.parent = parent;
        agentIp = ip;
        registerThread(this, "ScheduleMgr " + agentIp);
        setContinue();
        registerThread(this.notifyThread, "NotifyHandleThread Of SchedulerMgr " + agentIp);
        start();
    }

    public String getAgentIp() {
        return agentIp;
    }

    public void setDataServer(DataServer ds) {
        dataServer = ds;
    }

    /**
     * Throwing here makes the callers below fail into their catch blocks when no server has been
     * set up yet.
     */
    public DataServer getDataServer() throws NullPointerException {
        if (dataServer != null) {
            return dataServer;
        }
        throw new NullPointerException();
    }

    public List getSchedules() {
        return schedules;
    }

    public CopyOnWriteArrayList getScheduleEventList() {
        return scheduleEventList;
    }

    /**
     * Passing true marks the load as in progress again and resumes the run loop for another pass;
     * false only clears the flag.
     */
    void setRefresh(boolean b) {
        initData = b;
        if (initData) {
            setInitStatus(STATUS_INIT_IN_PROGRESS);
            setContinue();
        }
    }

    public int getInitStatus() {
        return initStatus;
    }

    public void setInitStatus(int i) {
        initStatus = i;
    }

    /**
     * Synchronized so this.wait() can release the monitor while paused; updateSchedules and
     * initScheduleEvent also lock this, so a notification-driven reload waits while a run pass is
     * loading.
     */
    public synchronized void run() {
        try {
            while (true) {
                if (status == IftThread.STATUS_RUN) {
                    Tool.printDebugMsg("InitSchedule IP " + agentIp);
                    try {
                        // Logs in again when there has never been a server or when the connection
                        // was marked lost, such as after recvNotify's retries all fail. The old
                        // server stops being observed and is closed first, so it no longer feeds
                        // update.
                        if ((dataServer == null) || (!isNdmpConnected())) {
                            if (dataServer != null) {
                                dataServer.deleteObserver(this);
                                close();
                            }
                            dataServer = new DataServer(agentIp);
                            Tool.printDebugMsg("Login Data Server , IP: " + agentIp);
                            dataServer.connect(7);
                            dataServer.NDMP_CONNECT_CLIENT_AUTH(1, "root", "<ndmp-password>");
                            dataServer.addObserver(this);
                            // A Thread can be started only once, so the notify thread is started
                            // on the first successful login only.
                            if (notifyThread.getState() == Thread.State.NEW) notifyThread.start();
                            setNdmpConnectionStatus(true);
                        }
                        updateSchedules();
                        initScheduleEvent();
                        // Registers this manager once per agent IP; later passes keep the first
                        // entry.
                        if (!parent.scheduleServerList.containsKey(agentIp))
                            parent.scheduleServerList.put(agentIp, this);
                        initStatus = STATUS_INIT_OK;
                    } catch (Exception ex) {
                        parent.desk.m_dlgMsg.setMessageAndShow(parent.getProperty("message_cannotLoginNdmp").replaceAll("#HOST#", agentIp), 5500);
                        Tool.printDebugMsg("Login Data Server Fail ", ex);
                        initStatus = STATUS_INIT_FAIL;
                        setNdmpConnectionStatus(false);
                    } finally {
                        // Runs on success and failure alike, so every pass ends paused and another
                        // load needs setRefresh(true).
                        initData = false;
                        setPause();
                    }
                } else if (status == IftThread.STATUS_PAUSE) {
                    this.wait();
                }
                // Stop is checked after each pass or wake-up, so a stopped thread leaves the loop
                // without another load.
                if (status == IftThread.STATUS_STOP) break;
            }//do
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Tool.printDebugMsg("VSMDeviceMgr thread stop");
    }

    /**
     * Pages through the server's events ten at a time from offset count and stops at the first
     * empty page. For example, 25 events come back as pages of 10, 10, 5 and 0, leaving count at
     * 25.
     */
    public synchronized void initScheduleEvent() throws XdrException {
        scheduleEventList.clear();
        ArrayList lRespEventQueueList = new ArrayList();
        int count = 0;
        Tool.printDebugMsg("IP: " + agentIp + " Get schedule event ");
        do {
            lRespEventQueueList.clear();
            getDataServer().IFT_GET_EVENT(count, 10, lRespEventQueueList);
            count += lRespEventQueueList.size();
            for (Iterator iterator = lRespEventQueueList.iterator(); iterator.hasNext();) {
                nEvent nEvent = (nEvent) iterator.next();
                scheduleEventList.add(nEvent);
            }
        } while (lRespEventQueueList.size() > 0);
        Tool.printDebugMsg("IP: " + agentIp + " Get schedule event Complete ");
        Tool.printDebugMsg("ndmp-server has evt count:" + count);
        int listSize = 0;
        listSize = scheduleEventList.size();
        // The list was cleared first, so listSize equals count here. For example, 1030 events
        // cause 6 removals at index 0, keeping the newest 1024.
        if (count > NumOfScheduleEvts) {
            for (int t = 0; t < (listSize - NumOfScheduleEvts); t++) {
                scheduleEventList.remove(0);
            }//for
        }
        Tool.printDebugMsg("show evt count:" + scheduleEventList.size());
    }

    /**
     * Collects every page first, advancing cursor by return_count until it reaches total_count.
     * Each schedule then goes into schedules or into delScheduleList by its kind, its target id
     * and pwd, and its status.
     */
    public synchronized void updateSchedules() throws XdrException {
        schedules.clear();
        Data.IFT_SCHEDULE_GETALL_REPLY gtreply = null;
        ArrayList lRespScheduleQueueList = new ArrayList();
        ArrayList lRespAllScheduleQueueList = new ArrayList();
        String ruleName = null;
        int cursor = 0;
        do {
            Tool.printDebugMsg("IP: " + agentIp + " Get all schedule ");
            gtreply = (Data.IFT_SCHEDULE_GETALL_REPLY) getDataServer().IFT_SCHEDULE_GETALL(cursor, lRespScheduleQueueList);
            Tool.printDebugMsg("IP: " + agentIp + " Get all schedule complete ");
            cursor += gtreply.return_count;
            lRespAllScheduleQueueList.addAll(lRespScheduleQueueList);
            lRespScheduleQueueList.clear();
        } while (cursor < gtreply.total_count);

        Tool.printDebugMsg("IP: " + agentIp + ", init Schedules " + lRespAllScheduleQueueList.size() + " " + lRespAllScheduleQueueList);


        //----------
        //--檢查並刪除一些沒用的scheule
        //----------
        ArrayList delScheduleList = new ArrayList();
        for (Iterator iterator = lRespAllScheduleQueueList.iterator(); iterator.hasNext();) {
            Schedule sche = (Schedule) iterator.next();
            // The target id is either a plain number or a slash path whose third part is the
            // number, e.g. "/x/12" splits to "", "x", "12" giving 12. pwd must have a number after
            // a '+', or the parse throws out of this method.
            if (ToolLib.isVMMainSche(sche) || ToolLib.isVolumeCopySche(sche)) {
                int suid = 0;
                if (sche.targetAuth.id.indexOf("/") != -1) {
                    String tmp[] = sche.targetAuth.id.split("/");
                    suid = Integer.valueOf(tmp[2]).intValue();
                } else {
                    suid = Integer.valueOf(sche.targetAuth.id).intValue();
                }

                long vmDeviceKey = 0;
                vmDeviceKey = Long.valueOf(sche.targetAuth.pwd.split("[+]")[1]).longValue();
                Tool.printDebugMsg("suid: " + suid + ",IP " + agentIp);

                Tool.printDebugMsg("suid: " + suid + ",IP " + agentIp);

                // Status 0 or 4 marks this schedule and every schedule in its group. The contains
                // check keeps a group member from being added twice.
                if (sche.status == 0
                        || sche.status == 4) {
                    String ruleName2="";
                    String str = ((Rule) sche.rules.get(0)).name;
                    Tool.printDebugMsg("Delete: " + str + ", status " + sche.status + ", group " + sche.group);
                    delScheduleList.add(sche);

                    for (int j = 0; j < lRespAllScheduleQueueList.size(); j++) {
                        Schedule cSche = (Schedule) lRespAllScheduleQueueList.get(j);
                        if (cSche.group == sche.group) {
                             ruleName2="";
                             str = ((Rule) cSche.rules.get(0)).name;
                            Tool.printDebugMsg("Check group and delete: " + str + ", status " + cSche.status + ", group " + sche.group);

                            if (!delScheduleList.contains(cSche))
                                delScheduleList.add(cSche);
                        }
                    }//for
                    continue;
                }//if
            } else {
                int suid = 0;
                if (sche.targetAuth.id.indexOf("/") != -1) {
                    String tmp[] = sche.targetAuth.id.split("[/]");
                    suid = Integer.valueOf(tmp[2]).intValue();
                } else {
                    suid = Integer.valueOf(sche.targetAuth.id).intValue();
                }

                long devKey = 0;

                String bs[];
                Tool.printDebugMsg("sche.targetAuth.pwd " + sche.targetAuth.pwd);
                // A pwd with no '+' is handled here. It is deleted only when its uid matches the
                // current device and its status is 0 or 4. A CREATEBAT schedule also pulls in the
                // non-CREATEBAT schedules of its group.
                if (sche.targetAuth.pwd.indexOf("+") == -1) {   //舊的pwd
                    devKey = Long.valueOf(sche.targetAuth.pwd).longValue();
                    Tool.printDebugMsg("suid " + suid + ", sche.status " + sche.status);
                    if (suid == parent.getCurrentDevice().realDevice.uid) {
                        if (sche.status == 0
                                || sche.status == 4) {
                            delScheduleList.add(sche);
                            if (sche.bu_type.equals("CREATEBAT")) {
                                for (int k = 0; k < lRespAllScheduleQueueList.size(); k++) {
                                    Schedule cche = (Schedule) lRespAllScheduleQueueList.get(k);
                                    if (cche.bu_type.equals("CREATEBAT")) {
                                        continue;
                                    }
                                    if (cche.group == sche.group) {
                                        ruleName = "";
                                        if (cche.rules.size() > 0)
                                            ruleName = ((Rule) cche.rules.get(0)).name;
                                        Tool.printDebugMsg("Delete: " + ruleName + ", status " + sche.status + ", group " + sche.group);
                                        delScheduleList.add(cche);
                                    }
                                }//for
                            }
                        }

                    }
                    continue;
                }
             
                // Only bs[1] is used as the lookup key. If the device has a matching SMP object, a
                // status 0 or 4 schedule is deleted only when pwd has at least three '+'-separated
                // parts. If there is no match, status 0 or 4 alone is enough.
                bs = sche.targetAuth.pwd.split("[+]");

                SMP sMPObject = null;
                if ((sMPObject = parent.getCurrentDevice().realDevice.getSMPObject(Long.valueOf(bs[1]))) != null) {
                    if (bs.length >= 3) {
                        sMPObject.getSrcBASForAsync();
                        if (sche.status == 0
                                || sche.status == 4) {
                            ruleName = "";
                            if (sche.rules.size() > 0)
                                ruleName = ((Rule) sche.rules.get(0)).name;
                            Tool.printDebugMsg("Delete: " + ruleName + ", status " + sche.status + ", group " + sche.group);
                            delScheduleList.add(sche);
                        }
                    }
                } else {
                    if (sche.status == 0
                            || sche.status == 4) {
                        ruleName = "";
                        if (sche.rules.size() > 0)
                            ruleName = ((Rule) sche.rules.get(0)).name;
                        Tool.printDebugMsg("Delete: " + ruleName + ", status " + sche.status + ", group " + sche.group);
                        delScheduleList.add(sche);
                    }
                }
            }//一般schedule
        }

        // keep every schedule that is not going to be deleted
        for (Iterator iterator = lRespAllScheduleQueueList.iterator(); iterator.hasNext();) {
            Schedule sche = (Schedule) iterator.next();
            // Membership uses contains, so it follows whatever equality Schedule defines.
            // schedules is filled before the delete request is sent, so it leaves out the marked
            // ones whatever delSchedules does.
            if (!delScheduleList.contains(sche))
                schedules.add(sche);
        }

        // The server is asked to delete only when at least one schedule was marked.
        if (delScheduleList.size() != 0) {
            Tool.printDebugMsg("IP: " + agentIp + " Delete schedule ");
            ToolLib.delSchedules(parent, this, delScheduleList);
            Tool.printDebugMsg("IP: " + agentIp + " Delete schedule complete ");
        }

        Tool.printDebugMsg("IP: " + agentIp + ", init Schedules " + schedules.size() + " " + schedules);
    }

    /**
     * setDaemon must be called before the thread starts, which is why the constructor calls this
     * before start. Daemon threads do not keep the JVM alive.
     */
    public void registerThread(Thread t, String name) {
        t.setName(name);
        t.setDaemon(true);
    }

    /**
     * Asks the thread to stop, and also interrupts it everywhere except on SunOS.
     */
    public void unregisterThread(IftThread t) {
        if (t != null) {
            t.setStop();
            if (!System.getProperty("os.name").toUpperCase().startsWith("SUNOS")) {
                t.interrupt();
            }
            t = null;
        }
    }

    /**
     * Errors while closing are swallowed so that run can go on to make a new connection.
     */
    public void close() {
        try {
            if (dataServer != null) {
                dataServer.NDMP_CONNECT_CLOSE();
            }
        } catch (Exception e2) {
        }
    }

    public void setNdmpConnectionStatus(boolean b) {
        connectedNdmpServer = b;
    }

    public boolean isNdmpConnected() {
        return connectedNdmpServer;
    }

    /**
     * Called by the observed DataServer. It only queues the message and wakes NotifyHandleThread,
     * so reloads and reconnect sleeps run on that thread, not on the caller's.
     */
    public void update(Observable arg0, Object msg) {
        synchronized (notifys) {
            notifys.add(msg);
            notifys.notifyAll();
        }
    }

    public NotifyHandleThread getNotifyThread() {
        return notifyThread;
    }


    /**
     * The notifyAll wakes a waiting handler so it sees stop at once; without it, the timed wait
     * would end within 500 ms anyway.
     */
    public void stopNotifyThread() {
        notifyThread.stop = true;
        synchronized (notifys) {
            notifys.notifyAll();
        }
    }

    public String toString() {
        return "IP: " + agentIp;
    }

    /**
     * Two managers are equal when they have the same agent IP, whatever their connection state.
     */
    public boolean equals(Object object) {
        if (object instanceof ScheduleMgr) {
            return agentIp.equals(((ScheduleMgr) object).agentIp);
        } else
            return false;
    }

    /**
     * First reports the message type to the queue thread with the current device uid. The event
     * index is sent as the parameter, and 0 for other types. It then acts on the type; any other
     * message is only reported.
     */
    public void recvNotify(Object msg) {
        int notifyType = 0;
        long notifyTypeParameter = 0;
        if (msg instanceof Data.IFT_CONNECT_BROKEN_REQUEST) {
            notifyType = SchedulerLib.IFT_CONNECT_BROKEN_REQUEST;
        } else if (msg instanceof Data.IFT_NOTIFY_SCHEDULE_REQUEST) {
            notifyType = SchedulerLib.IFT_NOTIFY_SCHEDULE_REQUEST;
        } else if (msg instanceof Data.IFT_NOTIFY_EVENT_REQUEST) {
            notifyType = SchedulerLib.IFT_NOTIFY_EVENT_REQUEST;
            notifyTypeParameter = ((Data.IFT_NOTIFY_EVENT_REQUEST) msg).index;
        }

        parent.getQueueThread().setNotifyGot(0,
                notifyType, parent.getCurrentDevice().realDevice.uid,
                (int) notifyTypeParameter, 0, 0, 0, 0);

        if (msg instanceof Data.IFT_CONNECT_BROKEN_REQUEST) {
            // Makes up to six tries, each after a 5 second sleep, on the same DataServer. A
            // success reloads schedules only. After the sixth failure an error dialog is shown and
            // the connection is marked lost, so the next run pass creates a new server.
            for (int i = 0; i < 6; i++) {
                try {
                    Thread.sleep(5 * 1000);
                    Tool.printDebugMsg("Trying to Reconnect Schedule Agent ...");
                    getDataServer().connect(7);
                    getDataServer().NDMP_CONNECT_CLIENT_AUTH(1, "root", "<ndmp-password>");
                    updateSchedules();
                    Tool.printDebugMsg("Reconnect Successful.");
                    setNdmpConnectionStatus(true);
                    break;
                } catch (Exception e) {
                    Tool.printDebugMsg("Reconnect Failed !", e);
                    if (i + 1 == 6) {
                        JOptionPane.showMessageDialog(parent,
                                parent.getProperty("message_schedulerConnectFailed"),
                                parent.getProperty("message_title_error"),
                                JOptionPane.ERROR_MESSAGE);
                        setNdmpConnectionStatus(false);
                    }
                }//catch{
                if (i >= 6) break;
            }//for
        } else if (msg instanceof Data.IFT_NOTIFY_SCHEDULE_REQUEST) {
            // A schedule change reloads both schedules and events before refreshing the panel.
            // Failures are only logged.
            try {
                updateSchedules();
                initScheduleEvent();
                parent.getSchedulerPanel().refresh(false);
                Tool.printDebugMsg("Notify Schedule Request");
            } catch (Exception e) {
                Tool.printDebugMsg("", e);
            }
        } else if (msg instanceof Data.IFT_NOTIFY_EVENT_REQUEST) {
            ArrayList lRespEventQueueList = new ArrayList();
            nEvent evt = null;
            try {
                // An index of -1 reloads all events. Any other index fetches just that one event
                // and adds it if it is not already in the list by nEvent's equality.
                if (((Data.IFT_NOTIFY_EVENT_REQUEST) msg).index != -1) {
                    getDataServer().IFT_GET_EVENT((int) ((Data.IFT_NOTIFY_EVENT_REQUEST) msg).index, 1, lRespEventQueueList);
                    if (lRespEventQueueList.size() > 0) {
                        evt = (nEvent) (lRespEventQueueList.get(0));
                        Tool.printDebugMsg("add " + getAgentIp() + ", " + evt.index);
                        if (!scheduleEventList.contains(evt)) {
                            scheduleEventList.add(evt);

                        }
                    }
                } else {
                    initScheduleEvent();
                }
            } catch (Exception e) {
                // On failure the progress message is hidden, so it is not left on screen.
                parent.getProgressMessage().setVisible(false);
                Tool.printDebugMsg("IFT_NOTIFY_EVENT_REQUEST ", e);
            }
        }
    }

    /**
     * Takes one message at a time while holding the notifys lock, then runs recvNotify outside it
     * so update can keep queueing. The 500 ms wait bounds how long stop goes unseen, and any
     * exception that escapes ends the thread.
     */
    class NotifyHandleThread extends Thread {
        boolean stop = false;

        public void run() {
            setName("NotifyHandleThread");
            try {
                while (!stop) {
                    Object msg = null;
                    synchronized (notifys) {
                        if (notifys.size() > 0) {
                            msg = notifys.remove(0);
                        } else {
                            notifys.wait(500);
                        }
                    }
                    if (msg != null) {
                        recvNotify(msg);
                    }
                }//while
            } catch (Exception e) {
                Tool.printDebugMsg("Notify thread ", e);
            }
            Tool.printDebugMsg("Scheduler NotifyHandleThread stop");
        }

    }

}
