/*
 * Handles the replies to invitation and task-assignment messages. Each accept or decline marks the
 * incoming message as replied, applies the matching change (a role grant, or the task's assigned
 * flag and processor), and then sends a report message from the invitee back to the original
 * sender. Role grants and task changes run inside a manual transaction on the current session's
 * connection. That transaction is committed only after every step succeeds and is rolled back in
 * the finally block otherwise. Reports are built by two private factories that format the subject
 * and body, and they are sent only after the commit, so a failed send is only logged and the
 * committed reply stays.
 */
package com.quavera.weprom.impl.mysql;

import com.quavera.weprom.api.Message;
import com.quavera.weprom.api.Role;
import com.quavera.weprom.api.User;
import com.quavera.weprom.api.WEPROMException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Formatter;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MessageProcessor {
    private static final Log LOG = LogFactory.getLog(MessageProcessor.class);

    /**
     * Body of a workspace invitation report, also used for declines; the four %s slots take, in
     * order, the invitee's nick, "accepted" or "declined", the workspace type name and the
     * workspace name.
     */
    private static final String WORKSPACE_INVITATION_ACCEPTED_MSG_TEMPLATE = 
        "User %s has %s the invitation to :\r\n %s : \"%s\"";

    /**
     * Body of a task assignment report, also used for declines; the slots take the invitee's nick,
     * the action word, the task subject and the project name, separated by CRLF line breaks.
     */
    private static final String TASK_ASSIGNMENT_ACCEPTED_MSG_TEMPLATE = 
        "User %s has %s the assignment to:\r\n Task: \"%s\"\r\nin\r\n Project : \"%s\"";
        
    /**
     * Grants the role to the message receiver in the given workspace and marks the message
     * replied, both in one transaction on the session connection so neither change persists alone.
     * A WEPROMException from the grant or the update is logged and rethrown as is, while an
     * SQLException is replaced by a new WEPROMException.
     */
    static void acceptWorkspaceInvitation(MessageImpl message, WorkspaceImpl workspace, Role role)
        throws WEPROMException {
        final String _method = "acceptWorkspaceInvitation() ";
        
        int receiver_id = message.getReceiverID();
        
        boolean transactionOK = false;
        Connection conn = null;
        try {
            conn = Util.currentSession().getConnection();
            LOG.debug(_method + "BEGIN TRANSACTION: ACCEPT_WORKSPACE_INVITATION");
            // Turning off autocommit joins the grant and the message update into one transaction;
            // the finally block turns it back on because the session hands the same connection to
            // every later caller.
            conn.setAutoCommit(false);
            
            LOG.debug(_method + "grant " + role.getName() +
                " role to user with id:" + receiver_id + 
                " for " + workspace);

            // The grant comes before the message update, so if it fails the message is never
            // touched and the rollback clears any partial grant.
            AccessRightsImpl._grantUserRole(receiver_id, role, workspace);
                                    
            message.setReplied(true);
            message.update();
                    
            conn.commit();
            // Set only after the commit, so the finally block rolls back on any exception thrown
            // earlier, including runtime exceptions that neither catch handles.
            transactionOK = true;
            LOG.debug(_method + "END TRANSACTION: ACCEPT_WORKSPACE_INVITATION");
        } catch (WEPROMException e) {
            LOG.error(_method + "FAILED to grant roles to user with id " +
                receiver_id + " for " + workspace, e);
            throw e;
        } catch (SQLException e) {
            LOG.error(_method + "FAILED", e);
            // The SQLException is logged with its trace here because the WEPROMException thrown
            // next carries only a message.
            throw new WEPROMException("Faild to accept workspace invitation");
        } finally {
            if (!transactionOK) {
                try {
                    LOG.debug(_method + "ROLLBACK TRANSACTION: ACCEPT_WORKSPACE_INVITATION");
                    // This is the same session connection the grant and update used, so the
                    // rollback undoes both together.
                    conn.rollback();
                } catch (SQLException e) {
                    // ignore
                }
            }
            // Runs on success and failure alike, returning the shared connection to autocommit
            // mode.
            try { conn.setAutoCommit(true); } catch (SQLException e) { /* ignore */ }
        }
    }

    /**
     * Resolves the project whose id the message carries, grants the invitee the ProjectParticipant
     * role through acceptWorkspaceInvitation, and reports the acceptance to the sender. An
     * INVALID_ID result or an unknown project is only logged, and the method returns with the
     * message still unreplied. A failed grant propagates to the caller, while a failure in
     * building or sending the report is swallowed at debug level.
     */
    static void acceptProjectInvitation(MessageImpl message) 
        throws WEPROMException {
    
        final String _method = "acceptProjectInvitation(" + message + ") ";
        LOG.debug(_method);
        
        int projectID = message.extractProjectID();
        int invitee_id = message.getReceiverID();
        
        if (projectID != WEPROMSystemImpl.INVALID_ID) {
            ProjectImpl project = ProjectImpl.getProject(projectID);
            if (project != null) {
                acceptWorkspaceInvitation(message, project, 
                    RoleImpl.getInstance("ProjectParticipant"));
                // The report is sent only after the grant has committed; catching Exception keeps
                // a report failure from surfacing as a failed acceptance.
                try {
                    MessageImpl reportMsg = 
                        createWorkspaceInvitationReportMessage(WEPROMSystemImpl.MASTER_TYPE_PROJECT,
                            project.getName(),
                            message, 
                            true);
                    reportMsg.send();
                } catch(Exception e) {
                    LOG.debug(_method + "FAILED to send report message", e);
                }
            } else {
                LOG.debug(_method + "FAILED: project with id " + projectID + " does not exist");
            }
        } else {
            LOG.debug(_method + "FAILED: invalid project id");
        }
    }
    
    /**
     * Community counterpart of acceptProjectInvitation: it grants CommunityParticipant and reports
     * the acceptance, and an invalid or unknown community id is logged with nothing changed.
     */
    static void acceptCommunityInvitation(MessageImpl message) 
        throws WEPROMException {
    
        final String _method = "acceptCommunityInvitation(" + message + ") ";
        LOG.debug(_method);
        
        int communityID = message.extractCommunityID();
        
        if (communityID != WEPROMSystemImpl.INVALID_ID) {
            CommunityImpl community = CommunityImpl.getCommunity(communityID);
            if (community != null) {
                acceptWorkspaceInvitation(message, community, 
                    RoleImpl.getInstance("CommunityParticipant"));
                try {
                    MessageImpl reportMsg = 
                        createWorkspaceInvitationReportMessage(WEPROMSystemImpl.MASTER_TYPE_COMMUNITY,
                            community.getName(),
                            message, 
                            true);
                    reportMsg.send();
                } catch(Exception e) {
                    LOG.debug(_method + "FAILED to send report message", e);
                }
            } else {
                LOG.debug(_method + "FAILED: community with id " + communityID + " does not exist");
            }
        } else {
            LOG.debug(_method + "FAILED: invalid community id");
        }
    }
    
    /**
     * Marks the message replied and the task assigned in one transaction, then reports the
     * acceptance to the sender. The project named in the report is resolved from the message's
     * project id, not from the task. An invalid task id or a missing task is logged and returns
     * with no change.
     */
    static void acceptTaskAssignment(MessageImpl message) throws WEPROMException {
        final String _method = "acceptTaskAssignment(" + message + ") ";
        LOG.debug(_method);
        
        int taskID = message.extractTaskID();
        if (taskID != WEPROMSystemImpl.INVALID_ID) {
            TaskImpl task = TaskImpl.getInstance(taskID);
            if (task != null) {
                boolean transactionOK = false;
                Connection conn = null;
                try {
                    conn = Util.currentSession().getConnection();
                    LOG.debug(_method + "BEGIN TRANSACTION: ACCEPT_TASK_ASSIGNMENT");
                    conn.setAutoCommit(false);
                    
                    message.setReplied(true);
                    message.update();
                    
                    task.setAssigned(true);
                    task.update();
                            
                    // Guards the commit in case autocommit was switched back on during the
                    // updates, since JDBC commit throws an SQLException in autocommit mode.
                    if (!conn.getAutoCommit()) {
                        conn.commit();
                    }
                    transactionOK = true;
                    LOG.debug(_method + "END TRANSACTION: ACCEPT_TASK_ASSIGNMENT");

                    // Runs after transactionOK is set, so even if reporting throws, the finally
                    // block skips the rollback and the committed changes stay.
                    sendTaskAssignmentReportMessage(message, task, true);
                } catch (WEPROMException e) {
                    LOG.error(_method + "FAILED to assign task " + task, e);
                    throw e;
                } catch (SQLException e) {
                    LOG.error(_method + "FAILED", e);
                    throw new WEPROMException("Faild to accept task assignment");
                } finally {
                    if (!transactionOK) {
                        try {
                            LOG.debug(_method + "ROLLBACK TRANSACTION: ACCEPT_PROJECT_INVITATION");
                            conn.rollback();
                        } catch (SQLException e) {
                            // ignore
                        }
                    }
                    try { conn.setAutoCommit(true); } catch (SQLException e) { /* ignore */ }
                }
            } else {
                LOG.debug(_method + "FAILED: task with id " + taskID + " does not exist");
            }
        } else {
            LOG.debug(_method + "FAILED: invalid task id");
        }
    }

    /**
     * Marks the message replied and, if the project id resolves, reports the decline to the
     * sender. No role is granted and no transaction is opened. A WEPROMException is logged rather
     * than thrown, so the caller sees a normal return.
     */
    static void declineProjectInvitation(MessageImpl message) {
        final String _method = "declineProjectInvitation(" + message + ") ";
        LOG.debug(_method);
        try {
            // The reply flag is stored before the project lookup, so the message counts as
            // answered even when no report can be sent.
            message.setReplied(true);
            message.update();
            int projectID = message.extractProjectID();
            if (projectID != WEPROMSystemImpl.INVALID_ID) {
                ProjectImpl project = ProjectImpl.getProject(projectID);
                if (project != null) {
                    try {
                        MessageImpl reportMsg = 
                            createWorkspaceInvitationReportMessage(WEPROMSystemImpl.MASTER_TYPE_PROJECT,
                                project.getName(),
                                message, 
                                false);
                        reportMsg.send();
                    } catch(Exception e) {
                        LOG.debug(_method + "FAILED to send report message", e);
                    }
                } else {
                    LOG.debug(_method + "FAILED to send report message: " +
                        "project(" + projectID + ") could not be loaded");
                }
            } else {
                LOG.debug(_method + "FAILED to send report message: " +
                    "invalid project id");
            }
        } catch (WEPROMException e) {
            LOG.error(_method + "FAILED to decline project invitation", e);
        }
    }
    
    /**
     * Community counterpart of declineProjectInvitation, with the same order of steps and the same
     * error handling.
     */
    static void declineCommunityInvitation(MessageImpl message) {
        final String _method = "declineCommunityInvitation(" + message + ") ";
        LOG.debug(_method);
        try {
            message.setReplied(true);
            message.update();
            int communityID = message.extractCommunityID();
            if (communityID != WEPROMSystemImpl.INVALID_ID) {
                CommunityImpl community = CommunityImpl.getCommunity(communityID);
                if (community != null) {
                    try {
                        MessageImpl reportMsg = 
                            createWorkspaceInvitationReportMessage(WEPROMSystemImpl.MASTER_TYPE_COMMUNITY,
                                community.getName(),
                                message, 
                                false);
                        reportMsg.send();
                    } catch(Exception e) {
                        LOG.debug(_method + "FAILED to send report message", e);
                    }
                } else {
                    LOG.debug(_method + "FAILED to send report message: " +
                        "community(" + communityID + ") could not be loaded");
                }
            } else {
                LOG.debug(_method + "FAILED to send report message: " +
                    "invalid community id");
            }
        } catch (WEPROMException e) {
            LOG.error(_method + "FAILED to decline community invitation", e);
        }
    }
        
    /**
     * Marks the message replied, clears the task's assigned flag and its processor in one
     * transaction, then reports the decline; unlike the invitation declines, it rethrows failures
     * to the caller.
     */
    static void declineTaskAssignment(MessageImpl message) throws WEPROMException {
        final String _method = "declineTaskAssignment(" + message + ") ";
        LOG.debug(_method);

        int taskID = message.extractTaskID();
        if (taskID != WEPROMSystemImpl.INVALID_ID) {
            TaskImpl task = TaskImpl.getInstance(taskID);
            if (task != null) {
                boolean transactionOK = false;
                Connection conn = null;
                try {
                    conn = Util.currentSession().getConnection();
                    LOG.debug(_method + "BEGIN TRANSACTION: DECLINE_TASK_ASSIGNMENT");
                    conn.setAutoCommit(false);
                
                    message.setReplied(true);
                    message.update();
                    
                    task.setAssigned(false);
                    // Clearing the processor along with the flag leaves the task with nobody set
                    // on it once the decline commits.
                    task.setProcessor(null);
                    task.update();

                    if (!conn.getAutoCommit()) {
                        conn.commit();
                    }
                    transactionOK = true;
                    LOG.debug(_method + "END TRANSACTION: DECLINE_TASK_ASSIGNMENT");
                    
                    sendTaskAssignmentReportMessage(message, task, false);
                } catch (WEPROMException e) {
                    LOG.error(_method + "FAILED to decline task " + task, e);
                    throw e;
                } catch (SQLException e) {
                    LOG.error(_method + "FAILED", e);
                    throw new WEPROMException("Faild to decline task assignment");
                } finally {
                    if (!transactionOK) {
                        try {
                            LOG.debug(_method + "ROLLBACK TRANSACTION: DECLINE_TASK_ASSIGNMENT");
                                conn.rollback();
                        } catch (SQLException e) {
                            // ignore
                        }
                    }
                    try { conn.setAutoCommit(true); } catch (SQLException e) { /* ignore */ }
                }
            } else {
                LOG.debug(_method + "FAILED: task with id " + taskID + " does not exist");
            }
        } else {
            LOG.debug(_method + "FAILED: invalid task id");
        }
    }

    /**
     * Resolves the project from the message and sends the report; when the id is INVALID_ID or the
     * project cannot be loaded, nothing is sent and nothing is logged. Only the send is guarded,
     * so an exception while building the message reaches the caller.
     */
    private static void sendTaskAssignmentReportMessage(MessageImpl message,
        TaskImpl task,
        boolean accepted) {

        int projectID = message.extractProjectID();
        if (projectID != WEPROMSystemImpl.INVALID_ID) {
            ProjectImpl project = ProjectImpl.getProject(projectID);
            if (project != null) {
                MessageImpl reportMsg = 
                    createTaskAssignmentReportMessage(
                        task,
                        project.getName(),
                        message,
                        accepted);
                try {
                    reportMsg.send();
                } catch (Exception e) {
                    LOG.debug("sendTaskAssignmentReportMessage() FAILED to report " +
                        "to message: " + message, e);
                }
            }
        }
    }
    
    /**
     * Builds a report that goes from the invitee (the original receiver) back to the original
     * sender. For example, accepting a message with subject "Review" yields the subject
     * "[Accepted] Review" and a body naming the guest's nick, "accepted", the task subject and the
     * workspace name.
     */
    private static MessageImpl createTaskAssignmentReportMessage(
        TaskImpl task, 
        String workspaceName,
        MessageImpl message,
        boolean accepted) {
        
        User guest = message.getReceiver();
        User host  = message.getSender();

        LOG.debug("createTaskAssignmentReportMessage(" + 
            workspaceName + ", " + guest + " >> " + host + ")"
        );
        
        // The report is created in the guest's user workspace; the cast requires that workspace to
        // be a UserWorkspaceImpl.
        MessageImpl msg = new MessageImpl((UserWorkspaceImpl)guest.getUserWorkspace());
        String action = null;
        StringBuilder sb = new StringBuilder();
        if (accepted) {
            sb.append("[Accepted]");
            action = "accepted";
        } else {
            sb.append("[Declined]");
            action = "declined";
        }            
        sb.append(' ').append(message.getSubject());
        msg.setSubject(sb.toString());
        
        // Reuses the builder for the body: resetting the length drops the subject text, and the
        // Formatter then appends into the same builder.
        sb.setLength(0);
        Formatter formatter = new Formatter(sb);
        formatter.format(TASK_ASSIGNMENT_ACCEPTED_MSG_TEMPLATE, guest.getNick(), action,
            task.getSubject(),
            workspaceName);
        formatter.flush();
        msg.setBody(sb.toString());
        msg.setType(Message.MESSAGE_TYPE_TEXT);
        msg.setReceiver(host);
        
        return msg;
    }
    
    /**
     * Works like createTaskAssignmentReportMessage, but the subject names the workspace. For
     * example, type MASTER_TYPE_PROJECT, name "Alpha" and a decline give "[Declined] Project
     * Invitation : Alpha".
     */
    private static MessageImpl createWorkspaceInvitationReportMessage(int type,
        String workspaceName, 
        MessageImpl message,
        boolean accepted) {
        
        User guest = message.getReceiver();
        User host  = message.getSender();

        LOG.debug("createWorkspaceInvitationReportMessage(" + 
            workspaceName + ", " + guest + " >> " + host + ")"
        );
        
        MessageImpl msg = new MessageImpl((UserWorkspaceImpl)guest.getUserWorkspace());
        String action = null;
        StringBuilder sb = new StringBuilder();
        if (accepted) {
            sb.append("[Accepted]");
            action = "accepted";
        } else {
            sb.append("[Declined]");
            action = "declined";
        }
        String workspaceTypeName = getWorkspaceTypeName(type);
        
        sb.append(' ').append(workspaceTypeName).append(" Invitation : ").append(workspaceName);
        msg.setSubject(sb.toString());
        
        sb.setLength(0);
        Formatter formatter = new Formatter(sb);
        formatter.format(WORKSPACE_INVITATION_ACCEPTED_MSG_TEMPLATE, guest.getNick(), action,
            workspaceTypeName, 
            workspaceName);
        formatter.flush();
        msg.setBody(sb.toString());
        msg.setType(Message.MESSAGE_TYPE_TEXT);
        msg.setReceiver(host);
        
        return msg;
    }

    /**
     * Maps a master type code to the word used in report subjects and bodies; any other code, such
     * as MASTER_TYPE_USERWORKSPACE or MASTER_TYPE_FOLDER, gives "UNKNOWN".
     */
    private static String getWorkspaceTypeName(int type) {
        switch(type) {
            case WEPROMSystemImpl.MASTER_TYPE_COMMUNITY:
                return "Community";
            
            case WEPROMSystemImpl.MASTER_TYPE_PROJECT:
                return "Project";
            
            default:
                return "UNKNOWN";
        }
    }

}
