/*
 * Handles the sign-up form. The register listener checks, in order, the form's validation
 * delegate, the password match and the email field. Only then does it ask the visit to create the
 * account. A false answer is reported as a taken username on the username field, while success
 * stores a result message. isResult reports success by whether that message exists. Loading the
 * page clears the visit's session cache.
 */
package workspace.web.pages;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.form.IFormComponent;
import org.apache.tapestry.html.BasePage;
import org.apache.tapestry.valid.IValidationDelegate;
import org.apache.tapestry.valid.ValidationConstraint;

import workspace.Visit;

public abstract class RegisterPage extends BasePage
{
    public RegisterPage() {
        super();
    }

	public abstract String  getUsername();
    public abstract String  getPassword();
    public abstract void setPassword(String password);
    public abstract String getRetypePassword();
    public abstract void setRetypePassword(String retypePassword);
    public abstract String getLastName();
    public abstract String getFirstName();
    public abstract String getEmail();
    public abstract String getPhone();
    public abstract String getComment();

    public abstract void setMessage(String message);
    public abstract void setResult(boolean result);
    
    public abstract String getResultString();
    public abstract void setResultString(String result);


    /**
     * Framework hook run when the page instance finishes loading, not on each request; it clears
     * the visit's session cache.
     */
    public void finishLoad() {
		Visit visit = (Visit) this.getPage().getVisit();
		visit.clearSessionCache();
    }

    public void register(IRequestCycle cycle)
    {
    	// The "delegate" bean comes from the page specification and already holds any field-level
    	// validation errors from this submission; any such error stops registration before the
    	// custom checks.
    	IValidationDelegate delegate = (IValidationDelegate)getBeans().getBean("delegate");

        if (delegate.getHasErrors()) {
            return;
        }

    	// Checks stop at the first failure, so the email is not examined while the passwords
    	// differ.
    	if (!validPass(delegate)) return;
    	if (!validEmail(delegate)) return;

    	// The visit's boolean answer alone chooses between the success message and the
    	// username-taken error.
    	boolean registered = isValidRegister(getUsername(), getPassword(), getRetypePassword(), getLastName(), getFirstName(), getEmail(), getPhone(), getComment());

        if (registered) {
            String resultString = "Congratulations! You have been succesfully registered. You could log in.";
            setResultString(resultString);
            setResult(true);
            return;
        }
        else {
        	error(delegate, "inputUsername",
                  "Username " + getUsername() + " is taken. Please, try another username.", ValidationConstraint.CONSISTENCY);
        	return;
        }

    }

    private boolean isValidRegister(String username, String password, String retypePassword, String lastName,
			String firstName, String email, String phone, String comment) {
    	Visit visit = (Visit) getPage().getVisit();
		return visit.register(username, password, lastName, firstName, email, phone, comment);
	}

	/**
	 * Assumes the password is not null. On mismatch, both password fields are blanked so the form
	 * comes back empty, and the error is recorded against the retypePassword component.
	 */
	private boolean validPass(IValidationDelegate delegate) {
		if (!getPassword().equals(getRetypePassword())) {
            setPassword("");
            setRetypePassword("");
            error(delegate, "retypePassword",
                  "Password mismatch! Type and retype password again, please!", ValidationConstraint.CONSISTENCY);
            setPassword("");
            setRetypePassword("");
            return false;
        }
		return true;

	}

	/**
	 * Points the delegate at the email component and fails if field validation already flagged it,
	 * or if no email was entered.
	 */
	private boolean validEmail(IValidationDelegate delegate) {
		final IFormComponent f1 = (IFormComponent) getComponent("inputEmail");
        delegate.setFormComponent(f1);

        if (delegate.isInError()) return false;

        if (getEmail() == null) {
        	error(delegate, "inputEmail",
                    "Please, enter your email!", ValidationConstraint.CONSISTENCY);
            return false;
        }

		return true;
	}

	/**
	 * The component id must name a form component on this page; the delegate is pointed at it
	 * first so the recorded message attaches to that field.
	 */
	private void error(IValidationDelegate delegate, String inputComponent, String message, ValidationConstraint constraint) {
		final IFormComponent f1 = (IFormComponent)getComponent(inputComponent);
        delegate.setFormComponent(f1);
        delegate.record(message, constraint);
	}


    /**
     * True once a result string exists, which only a successful registration sets.
     */
    public boolean isResult(){
    	if (getResultString()!= null)
    		return true;
    	return false;
    }
}
