package com.pribedex.commons.context;

import com.pribedex.commons.context.exception.ThreadLocalContextException;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * This class is for managing the context of a thread as Query Band name,value pairs.
 * 
 */

public class ThreadLocalContext {

    // predefined Query Band names
    public static final String ClientUser            = "ClientUser";
    public static final String Group                 = "Group";
    public static final String ProxyUser             = "ProxyUser";
    public static final String ProxyRole             = "ProxyRole";
    public static final String ApplicationName       = "ApplicationName";
    public static final String Version               = "Version";
    public static final String QueryIssueTime        = "QueryIssueTime";
    public static final String Source                = "Source";
    public static final String Action                = "Action";
    public static final String StartTime             = "StartTime";
    public static final String Importance            = "Importance";
    public static final String MaxQueryTime          = "MaxQueryTime";
    public static final String Deadline              = "Deadline";
    public static final String JobID                 = "JobID";
    public static final String JobLen                = "JobLen";
    public static final String JobDeadline           = "JobDeadline";
    public static final String JobSeq                = "JobSeq";
    public static final String Destination           = "Destination";

    public static final String OnlineTactical        = "OnlineTactical";
    public static final String BatchTactical         = "BatchTactical";
    public static final String OnlineStrategic       = "OnlineStrategic";
    public static final String BatchStrategic        = "BatchStrategic";

    // for user defined Query Bands
    private static ThreadLocal<Map<String, String>> tUserLocal = new ThreadLocal<Map<String, String>>();

    private static String getQueryBand() {

        Map<String, String> vars = getUserVarsMap();
        String sql = "SET QUERY_BAND="; //$NON-NLS-1$
        if (vars == null || vars.size() == 0) {
            sql += "NONE"; //$NON-NLS-1$
        }
        else {
            sql += "'"; //$NON-NLS-1$
            // get all name,value pairs
            Object[] oKeySet = vars.keySet().toArray();
            for (int i = 0; i < oKeySet.length; i++) {
                Object oKey = oKeySet[i];
                // prepare the name,value pair
                String key = oKey.toString();
                String value = vars.get(key);
                if (value == null)
                    value = "Unknown"; //$NON-NLS-1$
                // assemble the string
                sql += singleQuoteString(key) + "=" + singleQuoteString(value) + ";"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            // add the time the query was issued
            Calendar timeNow = Calendar.getInstance(TimeZone.getTimeZone("UCT")); //$NON-NLS-1$
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"); //$NON-NLS-1$
            sql += QueryIssueTime + "=" + dateFormat.format(timeNow.getTime()) + ";"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            sql += "'"; //$NON-NLS-1$
        }
        return sql;
    }

    public static String getQueryBandForTransaction() {

        return getQueryBand() + " FOR TRANSACTION;"; //$NON-NLS-1$
    }

    public static String getQueryBandForSession() {

        return getQueryBand() + " FOR SESSION;"; //$NON-NLS-1$
    }

    private static void setVars(String key, String value, ThreadLocal<Map<String, String>> tLocal) {

        Map<String, String> map = tLocal.get();
        if (map == null)
            map = new HashMap<String, String>();
        if (key != null) {
            if (value == null)
                value = "Unknown"; //$NON-NLS-1$
            map.put(key, value);
        }
        tLocal.set(map);
    }

    public static void setUserVars(String key, String value) {

        // if the key or value is not acceptable, throw exception
        validateQueryBandKey(key);
        validateQueryBand(value);
        // the start time is automatically added
        // if it is not set yet
        String startTime = getStartTime();
        if (startTime == null || startTime.equals("")) { //$NON-NLS-1$
            Calendar timeNow = Calendar.getInstance(TimeZone.getTimeZone("UCT")); //$NON-NLS-1$
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ"); //$NON-NLS-1$
            setVars(StartTime, dateFormat.format(timeNow.getTime()), tUserLocal);
        }
        setVars(key, value, tUserLocal);
    }

    public static void setUserVars(Map<String, String> map) {

        tUserLocal.set(map);
    }

    public static String getUserVars() {

        String threadString = "thread:" + getShortThreadName(); //$NON-NLS-1$

        Map<String, String> map = tUserLocal.get();
        if (map == null)
            return threadString;
        // there are user vars
        // get all user var names
        StringBuilder sb = new StringBuilder();
        for (String key : map.keySet()) {
            String value = map.get(key);
            if (value == null)
                value = "Unknown"; //$NON-NLS-1$
            sb.append(key + ":" + value + ","); //$NON-NLS-1$ //$NON-NLS-2$
        }

        sb.append(threadString);
        return sb.toString();
    }

    private static String getVars(String key, ThreadLocal<Map<String, String>> tLocal) {

        Map<String, String> map = tLocal.get();
        String value = null;
        if (map != null) {
            value = map.get(key);
        }
        if (value == null)
            value = ""; //$NON-NLS-1$
        return value;
    }

    public static String getUserVars(String key) {

        return getVars(key, tUserLocal);
    }

    public static Map<String, String> getUserVarsMap() {

        return tUserLocal.get();
    }

    public static void removeUserVars() {

        tUserLocal.remove();
    }

    private static String getShortThreadName() {

        String name = Thread.currentThread().getName();
        int len = name.length();
        if (len > 10) {
            return name.substring(0, 5) + name.substring(len - 5, len);
        }
        return name;
    }

    // predefined setters
    public static void setClientUser(String clientUser) {

        setUserVars(ClientUser, clientUser);
    }

    public static void setGroup(String group) {

        setUserVars(Group, group);
    }

    public static void setProxyUser(String proxyUser) {

        setUserVars(ProxyUser, proxyUser);
    }

    public static void setProxyRole(String proxyRole) {

        setUserVars(ProxyRole, proxyRole);
    }

    public static void setApplicationName(String applicationName) {

        setUserVars(ApplicationName, applicationName);
    }

    public static void setVersion(String version) {

        setUserVars(Version, version);
    }

    public static void setSource(String source) {

        setUserVars(Source, source);
    }

    public static void setAction(String action) {

        setUserVars(Action, action);
    }

    public static void setImportance(String importance) {

        setUserVars(Importance, importance);
    }

    public static void setDeadline(String deadline) {

        setUserVars(Deadline, deadline);
    }

    public static void setJobID(String jobID) {

        setUserVars(JobID, jobID);
    }

    public static void setJobLen(String jobLen) {

        setUserVars(JobLen, jobLen);
    }

    public static void setJobDeadline(String jobDeadline) {

        setUserVars(JobDeadline, jobDeadline);
    }

    public static void setJobSeq(String jobSeq) {

        setUserVars(JobSeq, jobSeq);
    }

    public static void setDestination(String destination) {

        setUserVars(Destination, destination);
    }

    public static String getClientUser() {

        return getUserVars(ClientUser);
    }

    public static String getGroup() {

        return getUserVars(Group);
    }

    public static String getProxyUser() {

        return getUserVars(ProxyUser);
    }

    public static String getProxyRole() {

        return getUserVars(ProxyRole);
    }

    public static String getApplicationName() {

        return getUserVars(ApplicationName);
    }

    public static String getVersion() {

        return getUserVars(Version);
    }

    public static String getSource() {

        return getUserVars(Source);
    }

    public static String getAction() {

        return getUserVars(Action);
    }

    public static String getStartTime() {

        return getUserVars(StartTime);
    }

    public static String getImportance() {

        return getUserVars(Importance);
    }

    public static String getDeadline() {

        return getUserVars(Deadline);
    }

    public static String getJobID() {

        return getUserVars(JobID);
    }

    public static String getJobLen() {

        return getUserVars(JobLen);
    }

    public static String getJobDeadline() {

        return getUserVars(JobDeadline);
    }

    public static String getJobSeq() {

        return getUserVars(JobSeq);
    }

    public static String getDestination() {

        return getUserVars(Destination);
    }

    private static String singleQuoteString(String theString) {

        if (theString == null)
            return theString;
        theString = theString.replaceAll("'", "''"); //$NON-NLS-1$ //$NON-NLS-2$
        return theString;
    }

    // validation methods

    private static void validateQueryBand(String queryBand) throws ThreadLocalContextException {

        if (queryBand == null) {
            throw new ThreadLocalContextException (Messages.getString("ThreadLocalContext.46")); //$NON-NLS-1$
        }
        if (queryBand.length() > 256)
            throw new ThreadLocalContextException (Messages.getString("ThreadLocalContext.47")); //$NON-NLS-1$
        if (queryBand.indexOf(";") != -1) //$NON-NLS-1$
            throw new ThreadLocalContextException (Messages.getString("ThreadLocalContext.49")); //$NON-NLS-1$
        if (queryBand.indexOf("=") != -1) //$NON-NLS-1$
            throw new ThreadLocalContextException (Messages.getString("ThreadLocalContext.51")); //$NON-NLS-1$
        if (queryBand.indexOf("\u0000") != -1) //$NON-NLS-1$
            throw new ThreadLocalContextException (Messages.getString("ThreadLocalContext.53")); //$NON-NLS-1$
    }

    private static void validateQueryBandKey(String queryBand) throws ThreadLocalContextException {

        if (queryBand == null)
            throw new ThreadLocalContextException(Messages.getString("ThreadLocalContext.54")); //$NON-NLS-1$
        if (queryBand.length() > 128)
            throw new ThreadLocalContextException(Messages.getString("ThreadLocalContext.55")); //$NON-NLS-1$
        if (queryBand.length() == 0)
            throw new ThreadLocalContextException(Messages.getString("ThreadLocalContext.0")); //$NON-NLS-1$
        if (queryBand.indexOf(";") != -1) //$NON-NLS-1$
            throw new ThreadLocalContextException(Messages.getString("ThreadLocalContext.57")); //$NON-NLS-1$
        if (queryBand.indexOf("=") != -1) //$NON-NLS-1$
            throw new ThreadLocalContextException(Messages.getString("ThreadLocalContext.61")); //$NON-NLS-1$
        if (queryBand.indexOf("\u0000") != -1) //$NON-NLS-1$
            throw new ThreadLocalContextException(Messages.getString("ThreadLocalContext.63")); //$NON-NLS-1$
    }

}
