package workspace;

import com.quavera.weprom.api.Message;
import com.quavera.weprom.api.User;
import com.quavera.weprom.api.UserWorkspace;
import com.quavera.weprom.api.WEPROMException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class MessageUtil implements Serializable {	
		
	public static String getRplyFrwrdNewStatsDisp(Message message, User user){
		return getStatus(message.isReplied()) + getStatus(message.isForwarded()) + getStatus(message.isNew());		
	}
	
	
	public static String getStatus(boolean status){
		if(status){
			return "1";
		}
		return "0";		
	}
	
	
	/**
	 * creates and initialize new message
	 * @param user
	 * @param msgType
	 * @return
	 */	
	public static Message createMessage(User user, int msgType){
		
		Message message = user.getUserWorkspace().createMessage();
		message.setSubject("");
		message.setType(msgType);
		message.setBody("");
		return message;		
	}	
	
	
	/**
	 * gets forwarded message
	 * @param user
	 * @param message
	 * @return
	 */
	public static Message forwardMessage(User user, Message message){
			
		Message messageForward = user.getUserWorkspace().createMessage();
		//set forward subject		
		messageForward.setSubject("Fwd: " + message.getSubject());
		//set message type
		messageForward.setType(Message.MESSAGE_TYPE_TEXT);
		//create forward body					
		StringBuffer bodyForwarded = new StringBuffer();		
		bodyForwarded.append("\n\n---------- Forwarded message ----------");
		bodyForwarded.append("\n > From: ");
		User sender = message.getSender();
		bodyForwarded.append(sender.getLastName() + " " + sender.getName() + " [ " + sender.getNick() + " ]");
		bodyForwarded.append("\n > Date: ");
		bodyForwarded.append(message.getDate()); 
		bodyForwarded.append("\n > Subject: ");
		bodyForwarded.append(message.getSubject()); 
		bodyForwarded.append("\n > To: ");
		bodyForwarded.append(message.getReceiver().getNick()); 			
		bodyForwarded.append("\n\n > ");		
		String body = message.getBody();		
		if(body == null){
			bodyForwarded.append("");
		}
		else{
			bodyForwarded.append(body);
		}
			
		bodyForwarded.append("\n\n---------------------------------------");		
		messageForward.setBody(bodyForwarded.toString());
		return messageForward;		
	}
	
	
	/**
	 * gets replied message
	 * @param user
	 * @param message
	 * @return
	 */
	public static Message replyMessage(User user, Message message){
		
		Message messageReply = user.getUserWorkspace().createMessage();
		//set reply receiver
		messageReply.setReceiver(message.getSender());
		//set reply subject
		messageReply.setSubject("Re: " + message.getSubject());
		//set message type
		messageReply.setType(Message.MESSAGE_TYPE_TEXT);
		//create reply body
		StringBuffer bodyReplied = new StringBuffer();
		bodyReplied.append("\n\n---------------------------------------");
		bodyReplied.append("\n\n> On ");
		bodyReplied.append(message.getDate());
		bodyReplied.append(", ");		
		bodyReplied.append(message.getSender().getNick());
		bodyReplied.append(" wrote: ");
		bodyReplied.append("\n\n> ");
		
		String body = message.getBody();		
		if(body == null){
			bodyReplied.append("");
		}
		else{
			bodyReplied.append(body);
		}
		
		bodyReplied.append("\n\n---------------------------------------");		
		messageReply.setBody(bodyReplied.toString());
		return messageReply;
	}

	
	/**
	 * gets invite message
	 * @param receiver
	 * @param message
	 * @param projectName
	 * @return
	 */
	public static Message inviteMessage(User receiver, Message message, String projectName){
		
		//set invitation receiver		
		message.setReceiver(receiver);
		//set project invitation subject
		message.setSubject("Invitation to project " + projectName);
		
		//create invitation body
		StringBuffer body = new StringBuffer();			
		body.append(" On ");		
		body.append(new Date());
		body.append(", ");
		body.append(message.getSender().getNick());		
		body.append(" sends you an invitation to project: " + projectName);
		body.append("\n ");	
		body.append(" You can accept or decline the invitation!");			
		body.append("\n ");
		message.setBody(body.toString());
		return message;		
	}
	
		
	/**
	 * checks whether the message was received by the user
	 * @param user
	 * @param message
	 * @return
	 */
	public static boolean getInbox(User user, Message message){
		
		System.out.println("getInbox curr user " + user);			
		System.out.println("getInbox mess receiver " + message.getReceiver());			
		if(message.getReceiver() != null){
			if(user.getID() == message.getReceiver().getID()){
				return true;
			}						
		}
		return false;		
	}
		
	
	/**
	 * add all receivers of the message 
	 * @param receivers
	 * @param receiversVal
	 */
	public static void addReceivers(List receivers, List receiversVal){
		for(int i=0; i<receiversVal.size(); i++){
			User receiverNew = (User)receiversVal.get(i);			
			if(isNewReceiver(receivers, receiverNew)){
				receivers.add(receiversVal.get(i));
			}			
		}		
	}
	
	
	/**
	 * check if message receiver is new
	 * @param receivers
	 * @param receiverNew
	 * @return
	 */
	public static boolean isNewReceiver(List receivers, User receiverNew){
		for(int i=0; i<receivers.size(); i++){
			User receiverOld = (User)receivers.get(i);
			if(Objects.equals(receiverNew.getNick(), receiverOld.getNick())){
				return false;
			}			
		}
		return true;
	}
	
	
	/**	
	 * send message to all receivers
	 * @param userWorkspace
	 * @param message
	 * @param receivers
	 * @return messages that could not be sent
	 */
	public static List sendMessage(UserWorkspace userWorkspace, Message message, List receivers){
		//set receiver to message
		User firstReceiver = (User)receivers.get(0);
		message.setReceiver(firstReceiver);	
		//fill message to send
		List msgToSend = new ArrayList();
		msgToSend.add(message);		
		//create a copy for each further receiver
		if(receivers.size() > 1){
			for (int i=1; i < receivers.size(); i++){
				Message messageCopy = userWorkspace.createMessage();
				messageCopy.setSender(userWorkspace.getOwner());				
				messageCopy.setReceiver((User)receivers.get(i));				
				messageCopy.setType(Message.MESSAGE_TYPE_TEXT);
				messageCopy.setSubject(message.getSubject());
				messageCopy.setBody(message.getBody());				
				msgToSend.add(messageCopy);				
			}			
		}
		//send messages
		List error = new ArrayList();
		for(int i=0; i < msgToSend.size(); i++){			
			try {
				((Message)msgToSend.get(i)).send();				
			} catch (WEPROMException e) {
				error.add(msgToSend.get(i));
				System.out.println("msg could not be sent " + msgToSend.get(i));
				System.out.println("error " + e);				
			}			
		}
		return error;
	}
	
	
}
