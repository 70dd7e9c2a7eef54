/*
 * Seeds a WEPROM system with sample users, projects, tasks, reminders, messages, contacts, a
 * community and file trees, then prints what a series of read queries return. main sets the
 * document destination folder, runs DBInitializer with the same arguments, gets the system from
 * WEPROMFactory and hands it to loadAndTest. loadAndTest does all creation inside one try block
 * and then calls the test* methods, each of which prints a header and the items one query returns.
 * File trees are built by generateDocuments and visitFolder, which mirror a directory under
 * ./folders into folder objects and copy each file's bytes to DOCS_DESTINATION_FOLDER under the
 * new object's ID; generateFileStructure builds a tree from a brace string instead, with
 * generateFile creating each node. A single Calendar instance in loadAndTest is mutated step by
 * step, so later dates inherit whatever fields earlier steps left set.
 */
package com.quavera.weprom.impl.mysql;

import com.quavera.weprom.api.AccessRights;
import com.quavera.weprom.api.Community;
import com.quavera.weprom.api.Contact;
import com.quavera.weprom.api.File;
import com.quavera.weprom.api.Message;
import com.quavera.weprom.api.Project;
import com.quavera.weprom.api.Reminder;
import com.quavera.weprom.api.Role;
import com.quavera.weprom.api.Task;
import com.quavera.weprom.api.User;
import com.quavera.weprom.api.UserWorkspace;
import com.quavera.weprom.api.WEPROMException;
import com.quavera.weprom.api.WEPROMFactory;
import com.quavera.weprom.api.WEPROMSystem;
import com.quavera.weprom.api.Workspace;
import com.quavera.weprom.util.WepromRequestCycleUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * All members are static; the only mutable shared state is DOCS_DESTINATION_FOLDER, which main may
 * replace before any file is copied.
 */
public class Test
{
    private static final Log LOG = LogFactory.getLog(Test.class);

    /**
     * Printed before and after most test outputs so each query's results stand apart in the
     * console.
     */
    private static final String DELIMITER = "/////////////////////////////////////////////////////////////////////////////";

    /**
     * Tree strings in the format generateFileStructure reads: braces enclose a folder's contents,
     * commas separate siblings, and a leading '#' marks a file rather than a folder.
     */
    private static final String DIRS_UserAlex        = "{games{#tetris.exe}}";
    private static final String DIRS_UserPesho       = "{books{#Tapestry in Action [Manning 2004].pdf, #DevelopersGuide.pdf,#Apress.Beginning.POJOs.From.Novice.to.Professional.Mar.2006.pdf,#tapestry-crud-hibernate-a4}}";
    private static final String DIRS_UserPtice       = "{#pticechovka.avi,research{java{#Thinking in Java 3rd ed. Revision 4.pdf,#Thinking in Patterns with Java.pdf}}}";
    private static final String DIRS_UserAdmin       = "{reserv{#weprom.26.09.2006_1.rar,#weprom.22.09.2006_5.rar}}";
    
    private static final String DIRS_UserPinko       = "{research{DesignPatterns{#Design Pattern GoF.pdf,#UML - Design Patterns Java.pdf,#Thinking In Patterns.pdf},UML{#Martin Fowler - UML Distilled.pdf}}}";

    private static final String DIRS_UserBilli       = "{MySQL_Connector_Java{#mysql-connector-java-5.0.3.zip}}";
    
    private static final String DIRS_CommunityFMI    = "{shared{#member_info.doc,data{#model.pdf,#release.doc}}}";
    
    private static final String DIRS_ProjectMinerva2006 = "{docs{#first.doc,#second.doc},diagrams{#main.vsd},plan{#plan.msp}}";
    private static final String DIRS_ProjectWeprom      = "{diagrams{#db.vsd,#weprom.uml},docs{#diploma chapteres.rar,#plan.txt}}";
    private static final String DIRS_ProjectSocrates    = "{mySocrates{#info.txt},oldSocrates{#old.txt}}";
    /**
     * Spaces around names are harmless because the parser trims each name; "tapestry" has no '#'
     * and is followed directly by '}', so it becomes an empty folder.
     */
    private static final String DIRS_ProjectLearnHibernate = "{old {   #manual.pdf }, movies {   #alf.avi,#matrix.avi }, docs {   developer {     #a.java,#b.java,#c.java,#d.java,#e.java,#f.java,#g.java,     #h.java,#i.java,#j.java,#k.java,#l.java,#m.java,#n.java,     #o.java,#p.java,#q.java,#r.java,#s.java,#t.java,#u.java,     #v.java,#w.java,#x.java,#y.java,#z.java,#0.java,#1.java,     #2.java,#3.java,#4.java,#5.java,#6.java,#7.java,#8.java,     #9.java,#a1.java,#a2.java,#a3.java,#a4.java,#a5.java,#a6.java,     #a7.java,#a8.java,#a9.java,#a10.java,#b1.java,#b2.java,#b3.java,     #b4.java,#b5.java,#b6.java,#b7.java,#b8.java,#b9.java,#b10.java,     #c1.java,#c2.java,#c3.java,#c4.java,#c5.java,#c6.java,#c7.java,     #c8.java,     tapestry   },   user {     #manul.pdf,#tutorial.doc   } }}";

    /**
     * Builds a folder/file tree under root by scanning the string once and keeping a stack of open
     * folders. Worked example for "{games{#tetris.exe}}": the first delimiter found is the brace
     * at index 0, so prev becomes 1. The loop then finds '{' at 6, creates folder "games" under
     * root and pushes it. It finds '}' at 18, creates file "tetris.exe" under games and pops
     * games. It finds '}' at 19 with an empty name and pops root, leaving the stack empty.
     */
    private static void generateFileStructure( File root, String fsStruct ) throws WEPROMException {
        System.out.println("generateFileStructure BEGIN");
        // Only braces and commas are delimiters; whatever text lies between two of them is taken
        // as one node name.
        Pattern pattern = Pattern.compile("[{},]");
        Matcher matcher = pattern.matcher( fsStruct );
        // The top of the stack is the folder that newly named nodes are created in; pushing root
        // first lets the outermost braces stand for root itself.
        Stack stack = new Stack();
        stack.push( root );
        // Holds the node created most recently, so a '{' makes the node named just before it the
        // parent of what follows.
        File cur = null;
        // The first delimiter is consumed without being acted on: it is taken as root's opening
        // brace, which is why root was pushed by hand, and any text before it is ignored. A string
        // with fewer than two delimiters creates nothing.
        if (matcher.find()) {
            int prev = matcher.end();
            while ( matcher.find() ) {
                int end        = matcher.end();
                int start      = matcher.start();
                // Adjacent delimiters such as "}}" or "},{" give a length of zero, so no node is
                // created between them.
                int nameLen = start - prev ;
                String name = null;
                if (nameLen > 0) {
                    name = fsStruct.substring( prev, start );
                    // Trimming removes spaces around names; a name made only of whitespace is
                    // skipped.
                    name = name.trim();
                    if (name.length() > 0) {
                        System.out.println( "name: "+name );
                        File parent = (File)stack.peek();
                        cur = generateFile( parent, name );
                        System.out.println( cur + " -> " + parent);
                    }
                }
                int token = fsStruct.charAt( start );

                System.out.println( "token: " + ((char)token) );
                switch(token) {
                    case '{':
                        // If no name came directly before this '{', cur still refers to the node
                        // created earlier, and that node becomes the parent again.
                        stack.push(cur);
                        break;
                    case '}':
                        // Each '}' closes the folder opened by the matching '{'; for a balanced
                        // string the final brace pops root.
                        stack.pop();
                        break;
                    case ',':
                    default:
                        // NOP
                }
                
                
                // Moves the start of the next name to just past the delimiter that was handled.
                prev = end;
                System.out.println( "stack: "+stack+"\n");
            }
        }
        System.out.println("generateFileStructure END");
        
    }
    
    /**
     * Expects a non-empty name, which generateFileStructure guarantees by checking the trimmed
     * length. A leading '#' selects child type 5 and strips the '#' from the stored name; anything
     * else selects type 4, the type the code uses for folders. The node is saved before it is
     * returned, so every node is persisted as soon as it is parsed.
     */
    private static File generateFile( File parent, String name ) throws WEPROMException {
        File file = null;
        if (name.charAt(0) == '#') {
            // file
            file = parent.createChild(File.TYPE_FILE);
            file.setName( name.substring(1) );
        } else {
            // folder
            file = parent.createChild(File.TYPE_FOLDER);
            file.setName( name );
        }
        file.save();
        return file;
    }

    /**
     * Creates all sample data in dependency order (users, then the projects and tasks that
     * reference them, then reminders, messages, contacts, a community and file trees) and then
     * runs the read tests. One try block covers everything, so the first WEPROMException stops all
     * later steps, including the tests.
     */
    public static void loadAndTest( WEPROMSystem weprom ) {
        try {
            // ////////////////////////////////
            // USERS
            // ////////////////////////////////

            User pinko = weprom.createUser("pinko");
            // Each user is filled in field by field and then saved once.
            pinko.setPassword("pinko");
            pinko.setName("Ivan");
            pinko.setLastName("Ivanov");
            pinko.setEmail("pinko@mail.example");
            pinko.setInformation("The creator of Tapestry and HiveMind.");
            pinko.save();

            User ptice = weprom.createUser("ptice");
            ptice.setPassword("ptice");
            ptice.setName("Georgi");
            ptice.setLastName("Georgiev");
            ptice.setEmail("ptice@weprom.example");
            ptice.setInformation("Inversion of Control Containers and the Dependency Injection pattern");
            ptice.setPhone("555 000 000 000");
            ptice.save();

            User admin = weprom.createUser("admin");
            admin.setPassword("admin");
            admin.setName("Stefan");
            admin.setLastName("Stefanov");
            admin.setEmail("admin@weprom.example");

            // Fields changed after save() are written with update(), the pattern used throughout
            // for objects that have already been saved.
            admin.save();
            admin.setPhone("123");
            admin.setInformation("One of the creators of Java programming language.");
            admin.update();

            User pesho = weprom.createUser("pesho");
            pesho.setPassword("pesho");
            pesho.setName("Dimitar");
            pesho.setLastName("Dimitrov");
            pesho.setEmail("pesho@weprom.example");
            pesho.save();

            User alex = weprom.createUser("alex");
            alex.setPassword("alex");
            alex.setName("Maria");
            alex.setLastName("Marinova");
            alex.setEmail("alex@weprom.example");
            alex.save();
            
            User billi = weprom.createUser("billi");
            billi.setPassword("billi");
            billi.setName("Boris");
            billi.setLastName("Borisov");
            billi.setEmail("billi@home.example");
            billi.save();

            // Called once all users are saved; it is paired with WepromRequestCycleUtil.close() in
            // the finally block, which runs whether loading finishes or is cut short by an
            // exception.
            WepromRequestCycleUtil.setUser( ptice );            
           
            // Scratch variables holding the acting user and target project for each createTask
            // call and its log message; they are reassigned before each use.
            User user = null;
            Project project = null;
            
            
            // ////////////////////////////////
            // Project (Weprom)
            // ////////////////////////////////

            Project projectWeprom = weprom.createProject(admin);
            projectWeprom.setName("Weprom");
            projectWeprom.save();

            // [loading Projects.tasks xxx]
            Calendar c = Calendar.getInstance();
            // The Calendar c created just above is reused for every later date, so any field not
            // set again keeps its previous value.
            user = pinko;
            project = projectWeprom;
            // A null task is treated as lacking permission: the task is skipped, an info line is
            // logged and loading goes on.
            Task contentTask = project.createTask(user);
            if ( contentTask != null) {
                contentTask.setSubject("Write diploma content");
                // Calendar months are zero-based, so 8 is the ninth month; only year, month and
                // day change here, and the time of day stays as it was when c was created.
                c.set(2006, 8, 18);
                contentTask.setEndDate(c.getTime());
                contentTask.save();
            } else {
                LOG.info("User " + user 
                        + " has no privilidge to create a task into project " + project);
            }
            
            user = admin;
            Task finishDevelopment = project.createTask(user);
            if ( finishDevelopment != null) {
                finishDevelopment.setSubject("Finish development");
                c.set(2006, 8, 10);
                finishDevelopment.setEndDate(c.getTime());
                finishDevelopment.save();
                
                // The processor is assigned after the first save, so update() is needed to store
                // it.
                finishDevelopment.setProcessor( pinko );
                finishDevelopment.update();
            } else {
                LOG.info("User " + user 
                        + " has no privilidge to create a task into project " + project);
            }

            // ////////////////////////////////
            // Project
            // ////////////////////////////////
            Project projectSocrates = weprom.createProject(ptice);
            projectSocrates.setName("Socrates2007");
            projectSocrates.save();
            
            // [loading Projects.tasks xxx]
            project = projectSocrates;
            user = ptice;
            Task socAlfaTask = projectSocrates.createTask(user);
            if ( socAlfaTask != null) {
                socAlfaTask.setSubject("Alfa");
                socAlfaTask.save();
                // Progress is set after the task exists and is then written with update().
                socAlfaTask.setCompleted(73);
                socAlfaTask.update();
            } else {
                LOG.info("User " + user 
                        + " has no privilidge to create a task into project " + project);
            }
            
            
            user = admin;
            Task socBetaTask = projectSocrates.createTask(user);
            if ( socBetaTask != null) {
                socBetaTask.setSubject("Beta");
                socBetaTask.save();
            } else {
                LOG.info("User " + user 
                        + " has no privilidge to create a task into project " + project);
            }

            // ////////////////////////////////
            // Project
            // ////////////////////////////////

            Project projectMinerva = weprom.createProject(pinko);
            projectMinerva.setName("Minerva2006");
            projectMinerva.save();
            
            // [loading Projects.tasks xxx]
            user = admin;
            project = projectMinerva;
            
            // admin creates this task in a project whose creator is another user.
            Task minervaXXLTask = projectMinerva.createTask(user);
            if ( minervaXXLTask != null) {
                minervaXXLTask.setSubject("XXL");
                minervaXXLTask.save();
            } else {
                LOG.info("User " + user 
                        + " has no privilidge to create a task into project " + project);
            }
            
            // ////////////////////////////////
            // Project
            // ////////////////////////////////

            Project projectLearnHibernate = weprom.createProject(ptice);
            projectLearnHibernate.setName("LearnHibernate");
            projectLearnHibernate.setDescription("learn ORM");
            projectLearnHibernate.save();
            // Changing the description after save and calling update() exercises the update path
            // for projects.
            projectLearnHibernate.setDescription("learn ORM +++");
            projectLearnHibernate.update();

            // [loading reminders]
            Reminder reminder = pinko.getUserWorkspace().getCalendar().createReminder();
            // Reminders for a user are created through that user's workspace calendar rather than
            // through the system object.
            reminder.setSubject("alarm");
            reminder.setDescription("test me");
            reminder.setStatus( Reminder.STATUS_ON );
            c.set(2006, 8, 29);
            // HOUR_OF_DAY gives 23:23 whatever half of the day c already holds.
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 23);
            c.set(Calendar.SECOND, 23);
            c.set(Calendar.MILLISECOND, 23);
            reminder.setDate(c.getTime());
            reminder.save();
            reminder.setDescription("yep");
            reminder.update();

            reminder = admin.getUserWorkspace().getCalendar().createReminder();
            reminder.setSubject("mountain");
            reminder.setDescription("go there");
            reminder.setStatus( Reminder.STATUS_ON );
            c.set(2006, 8, 29);
            c.set(Calendar.HOUR, 29);
            c.set(Calendar.MINUTE, 29);
            c.set(Calendar.SECOND, 29);
            c.set(Calendar.MILLISECOND, 29);
            reminder.setDate(c.getTime());
            reminder.save();
            reminder.delete();
            reminder.save();
            
            reminder = admin.getUserWorkspace().getCalendar().createReminder();
            reminder.setSubject("sea");
            reminder.setDescription("go to the beach");
            reminder.setStatus( Reminder.STATUS_OFF );
            // The year, month and day set here remain in c and are reused by the reminder loop and
            // the last task below.
            c.set(2006, 9, 9);
            c.set(Calendar.HOUR, 7);
            c.set(Calendar.MINUTE, 7);
            c.set(Calendar.SECOND, 7);
            c.set(Calendar.MILLISECOND, 7);
            reminder.setDate(c.getTime());
            reminder.save();
            
            // Kept in a variable because testCalendar_GetRemindersInterval queries the same
            // calendar later.
            com.quavera.weprom.api.Calendar plhCalendar = projectLearnHibernate.getCalendar();
            Reminder r = null;
            // Creates 23 reminders, for h = 1 to 23. Only HOUR_OF_DAY changes, so each reminder
            // shares the day and the minute, second and millisecond of 7 set for the reminder
            // above; for example, N5 falls at 05:07:07.007 on that day. After the loop c is left
            // at hour 23.
            for (int h = 1; h < 24; h++) {
                r = plhCalendar.createReminder();
                c.set(Calendar.HOUR_OF_DAY, h);
                r.setDate( c.getTime() );
                r.setSubject("test reminder N" + h);
                r.save();
            }
            
            // [loading messages] 

            Message msg = pinko.getUserWorkspace().createMessage();
            // Each message is created in the sender's workspace, gets a receiver and is then sent.
            msg.setSubject("ko staa we");
            msg.setType(Message.MESSAGE_TYPE_TEXT);
            msg.setReceiver( admin );
            
            
            System.out.println(" send msg : " + msg);
            msg.send();
            
            // From pinko -> ptice
            msg = pinko.getUserWorkspace().createMessage();
            msg.setSubject("kuku-ruku :P");
            msg.setType(Message.MESSAGE_TYPE_TEXT);
            msg.setReceiver( ptice );
            
            System.out.println(" send msg : " + msg);
            msg.send();

            // From admin -> pinko

            msg = admin.getUserWorkspace().createMessage();
            msg.setSubject("em bramcha si :)");
            msg.setType(Message.MESSAGE_TYPE_TEXT);
            msg.setReceiver( pinko );
            
            System.out.println(" send msg : " + msg);
            msg.send();
            // The message is marked as not new only after send(), and update() stores that change.
            msg.setNew( false );
            msg.update();
            
            // 5 msg
            for (int i=0; i < 5; i++) {
                // A fresh message is created on every pass, so after the loop msg refers to the
                // fifth one only.
                msg = ptice.getUserWorkspace().createMessage();
                msg.setSubject("hellouu :) N" + i);
                msg.setType(Message.MESSAGE_TYPE_TEXT);
                msg.setReceiver( pinko );
                
                System.out.println(" send msg : " + msg);
                msg.send();
                
            }

            // Deletes just the last of the five messages, the only one msg still refers to.
            msg.delete();

            //  [loading contacts] 
            Contact contact = alex.getUserWorkspace().createContact();
            // The same contact details are saved in two different workspaces, each as a separate
            // object created from its own workspace.
            contact.setComment("ovhcar");
            contact.setFirstName("Nikola");
            contact.setEmail("contact@mail.example");
            contact.setPhone("unknown");
            contact.setName("Nikolov");
            contact.save();

            contact = admin.getUserWorkspace().createContact();
            contact.setComment("ovhcar");
            contact.setFirstName("Nikola");
            contact.setEmail("contact@mail.example");
            contact.setPhone("unknown");
            contact.setName("Nikolov");
            contact.save();
            
            // [loading Communities]

            user = ptice;
            // The community is created on behalf of the given user and is saved before its start
            // date and status are changed and written with update().
            Community communityFMI = weprom.createCommunity(user);
            communityFMI.setName("FMI Community");
            communityFMI.setDescription("learn all about mathematics and informatics :)");
            communityFMI.save();
            
            communityFMI.setStartDate( new Date() );
            communityFMI.setStatus( 77 );
            communityFMI.update();
            
            // create and fill file structure
            File pticeRoot        = ptice.getUserWorkspace().getRootFolder();
            // Each call copies a directory ./folders/<name> into the given root; a missing
            // directory only prints a message, so that root stays empty and loading goes on.
            generateDocuments( pticeRoot , "user_ptice");
            
            File alexRoot         = alex.getUserWorkspace().getRootFolder();
            generateDocuments( alexRoot, "user_alex" );

            File peshoRoot         = pesho.getUserWorkspace().getRootFolder();
            generateDocuments( peshoRoot, "user_pesho" );
            
            File adminRoot         = admin.getUserWorkspace().getRootFolder();
            generateDocuments( adminRoot, "user_admin" );
            
            File pinkoRoot         = pinko.getUserWorkspace().getRootFolder();
            generateDocuments( pinkoRoot, "user_pinko" );
             
            File billiRoot         = billi.getUserWorkspace().getRootFolder();
            generateDocuments( billiRoot, "user_billi" );
            
            // Communities and projects expose their own root folders, filled the same way as user
            // workspaces.
            File communityFMIRoot = communityFMI.getRootFolder();
            generateDocuments( communityFMIRoot, "community_FMI" );

            File projectMinerva2006Root = projectMinerva.getRootFolder();
            generateDocuments( projectMinerva2006Root, "project_Minerva2006" );

            File projectSocratesRoot = projectSocrates.getRootFolder();
            generateDocuments( projectSocratesRoot, "project_Socrates2007" );
            
            File projectWepromRoot = projectWeprom.getRootFolder();
            generateDocuments( projectWepromRoot, "project_Weprom" );

            File projectLearnHibernateRoot = projectLearnHibernate.getRootFolder();
            generateDocuments( projectLearnHibernateRoot, "project_LearnHibernate" );
            
            // From here on the data is only read back and printed; the one exception is
            // testAccessRights_GrantUserRoles, which writes role assignments.
            System.out.println( "//////////////////////////////////////////////////////////////" );
            System.out.println( "///////////////////////////TEST///////////////////////////////" );
            System.out.println( "//////////////////////////////////////////////////////////////" );
            testSystem_GetProjects( weprom );
            testSystem_GetUsers( weprom );
            
            System.out.println( "//////////////////////////////////////////////////////////////" );
            System.out.println( "///////////////////// [TEST] [weprom.checkUser()] ////////////////////" );
            // Checks the nick and password of a user saved above with that same password, so the
            // expected result is true.
            boolean checkUser = testSystem_CheckUser( weprom, "ptice", "ptice" );
            System.out.println( "checkUser : " + checkUser );
            
            
            System.out.println( "//////////////////////////////////////////////////////////////" );
            
            // Each test takes the object it queries directly, so a test can only run after that
            // object has been saved above.
            testProject_GetUsers( projectMinerva );
            testProject_GetTasks( projectWeprom );
            testProject_GetReminders( projectLearnHibernate );

            testUser_GetProjects( ptice );
            testUser_GetTasks( admin );
            testUser_GetReminders( admin );
            testUser_GetMessages( pinko );
            
            // Reads the roles pinko holds in projectMinerva, a project created by pinko.
            testAccessRights_GetUserRolesInWorkspace( weprom, pinko, projectMinerva );
            testAccessRights_GetRole( weprom, "ProjectCoordinator" );
            // Grants roles in projectLearnHibernate; this method declares WEPROMException, so a
            // failure here skips the remaining tests and the final task.
            testAccessRights_GrantUserRoles( weprom, pinko, projectLearnHibernate);
            
            testCalendar_GetRemindersInterval( plhCalendar );
            
            // Runs after the grant above, so it sees the role assignments that call made.
            testAccessRights_getUsersWithoutRoles( weprom );
            
            
            // [loading Projects.tasks yyy]
            user = pinko;
            // The start date is whatever c holds after the reminder loop, hour 23 on the day set
            // for the third reminder with minute, second and millisecond 7. add() then moves c one
            // month on, carrying into the year when the month overflows, and that becomes the end
            // date.
            Task firstHibernateApp = projectLearnHibernate.createTask(user);
            if ( firstHibernateApp != null) {
                firstHibernateApp.setSubject("First Hibernate Application");
                firstHibernateApp.setStartDate( c.getTime()  );
                c.add(Calendar.MONTH, 1);
                firstHibernateApp.setEndDate( c.getTime() );
                firstHibernateApp.save();
            } else {
                LOG.info("User " + user 
                        + " has no privilidge to create a task into project " + projectLearnHibernate);
            }
            
            
        } catch (WEPROMException e) {
            // Any WEPROMException raised by a step above lands here and ends loading; the finally
            // block still runs.
            LOG.error("Error loading...", e);
        } finally {
            WepromRequestCycleUtil.close();
        }
    }
    
    /**
     * Folder where copyFile writes file contents; main replaces it with its first argument when
     * one is given.
     */
    private static String DOCS_DESTINATION_FOLDER = "D:/fmi/apache-tomcat-5.5.16/webapps/weprom/docs";
    
    /**
     * Source trees are read from a relative path, so they are resolved against the process working
     * directory.
     */
    private static void generateDocuments( File wepromRoot, String rootFolder ) {
        visitFolder(new java.io.File("./folders/"+rootFolder), wepromRoot);
    }
    
    /**
     * Walks one local directory and mirrors it under wepromFolder: subdirectories become folder
     * children (type 4) and are visited recursively, and files become file children (type 5) whose
     * bytes are copied to disk. Errors are logged per entry and the walk goes on with the next
     * one.
     */
    private static void visitFolder( java.io.File folder, File wepromFolder ) {
        String _method = "visitFolder() ";
        // A missing path or a plain file produces only a console message, with nothing created.
        if (!folder.exists()) {
            System.out.println("file does not exists");
            return;
        }
        if (!folder.isDirectory()) {
            System.out.println("not a folder:" + folder);
            return;
        }
        System.out.println("[" + folder + "]");
        
        // listFiles returns null when the directory cannot be read, and java.io gives no ordering
        // guarantee, so the order in which children are created can vary.
        java.io.File[] files = folder.listFiles();
        if (files != null) {
            int size = files.length;
            for (int i = 0; i < size; i++) {
                java.io.File file = files[i];
                String fileName = file.getName();
                if ( file.isDirectory() ) {
                    // new folder, visit
                    File child = wepromFolder.createChild( File.TYPE_FOLDER );
                    child.setName(fileName);
                    try {
                        child.save();
                        visitFolder( file, child );
                    } catch (WEPROMException e) {
                        LOG.error(_method + "Failed to create folder: " + fileName, e);
                    }
                } else {
                    // create the file in our DB and copy real file.
                    System.out.println("["+folder+"] " + fileName);
                    File child = wepromFolder.createChild( File.TYPE_FILE );
                    child.setName(fileName);
                    // The recorded size is the local file's length in bytes at the time of the
                    // walk.
                    child.setSize(file.length());
                    try {
                        child.save();
                        // copy the file
                        int id = child.getID();
                        // A copy failure is only logged, so the database entry stays even when its
                        // bytes were not written.
                        try {
                            copyFile(file, id);
                        } catch (IOException e) {
                            LOG.error(_method + "Failed to copy file : " + fileName, e);
                        }
                    } catch (WEPROMException e) {
                        LOG.error(_method + "Failed to create file: " + fileName, e);
                    }
                    
                }
            }
        }
        
    }

    /**
     * Streams the file in chunks to DOCS_DESTINATION_FOLDER, naming the target by the numeric ID.
     */
    private static void copyFile( java.io.File file, int id) throws IOException {
        // FileOutputStream creates the target or truncates an existing one, so a repeated ID
        // overwrites the earlier copy.
        FileOutputStream out = new FileOutputStream(DOCS_DESTINATION_FOLDER + java.io.File.separator + id);
        FileInputStream in = new FileInputStream(file);
        byte[] buf = new byte[4*1024]; // 4K
        int read = 0;
        // read returns -1 at end of file; only the bytes read are written because the last chunk
        // can be short. A 10,000-byte file goes out as 4096, 4096 and 1808 bytes.
        while ( (read = in.read( buf ) ) != -1 ) {
            out.write(buf, 0, read);
        }
        out.flush();
        out.close();
        in.close();
    }
    
    /**
     * Prints the user's inbox, then outbox, using one loop pass for each box.
     */
    private static void testUser_GetMessages( User user ) {
        System.out.println(DELIMITER);
        System.out.println( "///////////////////// [TEST] [AccessRights_getUsersWithoutRoles] ////////////////////" );
        
        System.out.println("user: " + user);
        UserWorkspace uw = user.getUserWorkspace();
        List messages = null;
        // box 0 reads the inbox and box 1 the outbox.
        for ( int box = 0; box < 2; box++) {
            messages = null;
            if (box == 0) {
                System.out.println("--------------------------------- Inbox ---------------------------------");
                try {
                    messages = uw.getInboxMessages();
                } catch (WEPROMException e) {
                    LOG.error("Error reading Inbox messages for user " + user.getNick(), e);
                    // On a read error that box is skipped entirely, including its closing
                    // separator line, and the loop goes on to the next box.
                    continue;
                }
            } else {
                System.out.println("--------------------------------- Outbox ---------------------------------");
                try {
                    messages = uw.getOutboxMessages();
                } catch (WEPROMException e) {
                    LOG.error("Error reading Outbox messages for user " + user.getNick(), e);
                    continue;
                }
            }
            
            int size = messages.size();
            for (int i = 0; i < size; i++) {
                Message msg = (Message)messages.get( i );
                System.out.println("[" +i+"]"+msg);
            }
             
            System.out.println("-------------------------------------------------------------------------");
        }
    }
    
    /**
     * For every project in the system, prints the users that getUsersWithoutRoles returns for that
     * project.
     */
    private static void testAccessRights_getUsersWithoutRoles( WEPROMSystem weprom ) {
        System.out.println(DELIMITER);
        System.out.println( "///////////////////// [TEST] [AccessRights_getUsersWithoutRoles] ////////////////////" );
        
        AccessRights ar = weprom.getAccessRights();
        List projects = weprom.getProjects();
        int size = projects.size();
        for (int i = 0; i < size; i++) {
            Project project = (Project)projects.get( i );
            List users = ar.getUsersWithoutRoles( project );
            System.out.println("UsersWithoutRoles in " + project);
            int usersSize = users.size();
            for (int j = 0; j < usersSize; j++) {
                User user = (User)users.get( j );
                System.out.println(" [" + j + "]" +user);
            }
            System.out.println("---------------------------------");
        }
        
    }
    /**
     * Prints the reminders getReminders returns with a null start and an end time on the day used
     * for the project reminders in loadAndTest.
     */
    private static void testCalendar_GetRemindersInterval( com.quavera.weprom.api.Calendar cal ) {
        System.out.println(DELIMITER);
        System.out.println( "///////////////////// [TEST] [Calendar_GetRemindersInterval] ////////////////////" );
        
        Calendar c = Calendar.getInstance();
        c.set(2006, 9, 9);
        c.set(Calendar.HOUR_OF_DAY, 3);
        c.set(Calendar.MINUTE, 7);
        c.set(Calendar.SECOND, 7);
        c.set(Calendar.MILLISECOND, 7);
        // getTime forces the calendar to compute its time from the fields set so far; the hour 3
        // set above is then replaced, and only the later value reaches endDate.
        c.getTime();
        c.set(Calendar.HOUR_OF_DAY, 7);
        // endDate is 07:07:07.007 on the same day as the reminders created by the loop in
        // loadAndTest, the same time given to reminder N7.
        Date endDate = c.getTime();
        
        List reminders = cal.getReminders(null,endDate);
                                          
        int size = reminders.size();
        for (int i = 0; i < size; i++) {
            System.out.println("[" + i + "] " + reminders.get( i ));
        }
        
        
    }
    /**
     * Looks up two roles by name and grants both to the user in the given workspace in one call; a
     * Project is passed here, so Project can be used as a Workspace.
     */
    private static void testAccessRights_GrantUserRoles( WEPROMSystem weprom, User user, Workspace workspace ) throws WEPROMException {
        System.out.println(DELIMITER);
        System.out.println( "///////////////////// [TEST] [grant user roles in workspace] ////////////////////" );
        List roleList = new ArrayList();
        AccessRights ar = weprom.getAccessRights();
        roleList.add( ar.getRole("ProjectCoordinator") );
        roleList.add( ar.getRole("ProjectParticipant") );

        System.out.println("user: " + user );
        System.out.println("workspace: " + workspace);

        // The grant goes through the same AccessRights object that getAccessRights returns above.
        weprom.getAccessRights().grantUserRoles( user, roleList, workspace );
        
    }
    

    /**
     * Prints the named role and each of its permissions in list order.
     */
    private static void testAccessRights_GetRole( WEPROMSystem weprom, String roleName ) {
        System.out.println(DELIMITER);
        System.out.println( "///////////////////// [TEST] [user roles in workspace] ////////////////////" );
        System.out.println("roleName: " + roleName );
        Role role = weprom.getAccessRights().getRole( roleName );
        System.out.println("role: " + role );
        List permissions = role.getPermissions();
        int size = permissions.size();
        for (int i = 0; i < size; i++) {
            System.out.println("role permission[" + i + "] : " + permissions.get( i ));
        }
        
    }

    /**
     * Returns false for an unknown nick; otherwise the result comes from the user's own password
     * check.
     */
    private static boolean testSystem_CheckUser( WEPROMSystem weprom, String nick, String pass) {
        User user = weprom.getUser( nick );
        if ( user != null) {
            return user.checkPassword( pass );
        } else {
            return false;
        }
    }
    
    /**
     * Prints how many roles the user holds in the workspace and then lists each one.
     */
    private static void testAccessRights_GetUserRolesInWorkspace( WEPROMSystem weprom, User user, Workspace workspace ) {
        System.out.println(DELIMITER);
        System.out.println( "///////////////////// [TEST] [user roles in workspace] ////////////////////" );
        System.out.println("user: " + user);
        System.out.println("workspace: " + workspace);
        AccessRights ar = weprom.getAccessRights();
        List roles = ar.getUserRoles( user, workspace );
        int size = roles.size();
        System.out.println("Found " + size + " role(s).");
        for (int i = 0; i < size; i++) {
            System.out.println(" ["+i+"] " + roles.get( i ));
        }
        System.out.println(DELIMITER);
        
    }
    /**
     * Lists the tasks the project returns, with a count first.
     */
    private static void testProject_GetTasks( Project project ) {
        System.out.println(DELIMITER);
        System.out.println( "///////////////////// [TEST] [project....getTasks()] ////////////////////" );
        System.out.println("project: " + project);
        List tasks = project.getTasks();
        int size = tasks.size();
        System.out.println("Found " + size + " task(s).");
        for (int i = 0; i < size; i++) {
            System.out.println(" ["+i+"] " + tasks.get( i ));
        }
        System.out.println(DELIMITER);
    }
    /**
     * Lists the tasks the user's workspace returns, with a count first.
     */
    private static void testUser_GetTasks( User user ) {
        System.out.println(DELIMITER);
        System.out.println( "///////////////////// [TEST] [user....getTasks()] ////////////////////" );
        System.out.println("user: " + user.getNick());
        List tasks = user.getUserWorkspace().getTasks();
        int size = tasks.size();
        System.out.println("Found " + size + " task(s).");
        for (int i = 0; i < size; i++) {
            System.out.println(" ["+i+"] " + tasks.get( i ));
        }
        System.out.println(DELIMITER);
    }
    /**
     * Lists the project's reminders and then fetches the last one listed again by its ID, testing
     * getReminder(int).
     */
    private static void testProject_GetReminders( Project project ) {
        System.out.println(DELIMITER);
        System.out.println( "///////////////////// [TEST] [project....getReminders()] ////////////////////" );
        System.out.println("project: " + project);
        List reminders = project.getCalendar().getReminders();
        int size = reminders.size();
        System.out.println("Found " + size + " reminder(s).");
        Reminder rem = null;
        // -1 marks an empty list, in which case no lookup by ID is done; otherwise the ID of the
        // last reminder in the list is used.
        int id = -1;
        for (int i = 0; i < size; i++) {
            rem = (Reminder)reminders.get( i );
            System.out.println(" ["+i+"] " + rem );
            id = rem.getID();
        }
        
        if (id != -1) {
            System.out.println( "getReminder by id : " + project.getCalendar().getReminder( id ));
        }
        System.out.println(DELIMITER);
    }
    
    /**
     * Lists every user the system returns, with a count first.
     */
    private static void testSystem_GetUsers( WEPROMSystem weprom ) {
        System.out.println(DELIMITER);
        System.out.println( "///////////////////// [TEST] [weprom.getUsers()] ////////////////////" );
        List users = weprom.getUsers();
        int size = users.size();
        System.out.println("Found " + size + " user(s).");
        for (int i = 0; i < size; i++) {
            System.out.println(" ["+i+"] " + users.get( i ));
        }
        System.out.println(DELIMITER);
    }
    /**
     * Lists the reminders in the user's workspace calendar, with a count first.
     */
    private static void testUser_GetReminders( User user ) {
        System.out.println(DELIMITER);
        System.out.println( "///////////////////// [TEST] [user....getReminders()] ////////////////////" );
        System.out.println("user: " + user.getNick());
        List reminders = user.getUserWorkspace().getCalendar().getReminders();
        int size = reminders.size();
        System.out.println("Found " + size + " reminder(s).");
        for (int i = 0; i < size; i++) {
            System.out.println(" ["+i+"] " + reminders.get( i ));
        }
        System.out.println(DELIMITER);
    }
    
    /**
     * Lists the users the project returns, with a count first.
     */
    private static void testProject_GetUsers( Project project ) {
        System.out.println(DELIMITER);
        System.out.println( "///////////////////// [TEST] [project.getUsers()] ////////////////////" );
        System.out.println("project: " + project);
        List users = project.getUsers();
        int size = users.size();
        System.out.println("Found " + size + " user(s).");
        for (int i = 0; i < size; i++) {
            System.out.println(" ["+i+"] " + users.get( i ));
        }
        System.out.println(DELIMITER);
    }
    
    
    /**
     * Lists every project the system returns, with a count first.
     */
    private static void testSystem_GetProjects( WEPROMSystem weprom ) {
        System.out.println(DELIMITER);
        System.out.println( "///////////////////// [TEST] [weprom.getProjects()] ////////////////////" );
        List projects = weprom.getProjects();
        int size = projects.size();
        System.out.println("Found " + size + " project(s).");
        for (int i = 0; i < size; i++) {
            System.out.println(" ["+i+"] " + projects.get( i ));
        }
        System.out.println(DELIMITER);
    }
    /**
     * Lists the projects the user returns, with a count first.
     */
    private static void testUser_GetProjects( User user ) {
        System.out.println(DELIMITER);
        System.out.println( "///////////////////// [TEST] [user.getProjects()] ////////////////////" );
        System.out.println("user: " + user.getNick());
        List projects = user.getProjects();
        int size = projects.size();
        System.out.println("Found " + size + " project(s).");
        for (int i = 0; i < size; i++) {
            System.out.println(" ["+i+"] " + projects.get( i ));
        }
        System.out.println(DELIMITER);
    }
    
    /**
     * Entry point; the first argument, if present, becomes the document destination folder before
     * anything is copied.
     */
    public static void main( String[] args ) throws WEPROMException {
        if (args != null && args.length > 0) {
            DOCS_DESTINATION_FOLDER = args[0];
        }
        LOG.info("Test ...");

        // The same argument array is passed on, and this runs before the system is obtained and
        // loaded.
        DBInitializer.main( args );
        
        WEPROMSystem weprom = WEPROMFactory.getWEPROMSystem();
        // When the factory returns null, nothing is created and only a message is printed.
        if (weprom != null) {
            loadAndTest( weprom );
        } else {
            System.out.println("Could not load WEPROMSystem.");
        }
        
    }

}
