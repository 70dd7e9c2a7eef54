/*
 * Base of the tests of the pages: pages and components made by Tapestry's Creator, attached to
 * one Visit through a request cycle that hands out one page per name and records the page that a
 * listener activates, as the running program does.
 */
package workspace.web;

import com.quavera.weprom.impl.mysql.DatabaseTestCase;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;
import org.apache.tapestry.AbstractComponent;
import org.apache.tapestry.IComponent;
import org.apache.tapestry.IEngine;
import org.apache.tapestry.IPage;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.form.IFormComponent;
import org.apache.tapestry.IBeanProvider;
import org.apache.tapestry.test.Creator;
import org.apache.tapestry.valid.ValidationDelegate;
import workspace.Visit;

public abstract class WebTestCase extends DatabaseTestCase {

    protected Visit visit = new Visit();
    protected Object active;
    protected ValidationDelegate delegate = new ValidationDelegate();
    private final Creator creator = new Creator();
    private final Map pages = new HashMap();

    protected IRequestCycle cycle = (IRequestCycle) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {IRequestCycle.class}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("getPage")) return page((String) args[0]);
            if (name.equals("activate")) active = args[0] instanceof String ? page((String) args[0]) : args[0];
            return name.equals("isRewinding") ? Boolean.FALSE : null;
        });

    private final IEngine engine = (IEngine) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class[] {IEngine.class}, (proxy, method, args) -> method.getName().equals("getVisit") ? visit : null);

    /** The page of that name, made and attached on first use; a form's delegate bean is the test's. */
    protected IPage page(String name) {
        IPage page = (IPage) pages.get(name);
        if (page == null) {
            try {
                page = (IPage) creator.newInstance(Class.forName("workspace.web.pages." + name));
                page.setPage(page);
                page.attach(engine, cycle);
                useTestDelegate(page);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            pages.put(name, page);
        }
        return page;
    }

    /** A component of the class, placed on the page, with the test's delegate bean and these form fields. */
    protected Object component(Class componentClass, IPage page, String... fieldIds) {
        Map properties = new HashMap();
        properties.put("page", page);
        IComponent component = (IComponent) creator.newInstance(componentClass, properties);
        useTestDelegate(component);
        fields(component, fieldIds);
        return component;
    }

    /** The component's beans answer with the test's delegate. */
    private void useTestDelegate(IComponent component) {
        try {
            Field beans = AbstractComponent.class.getDeclaredField("_beans");
            beans.setAccessible(true);
            beans.set(component, Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {IBeanProvider.class},
                (proxy, method, args) -> method.getName().equals("getBean") ? delegate : null));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The test's cycle, answering with these service parameters, as a DirectLink's. */
    protected IRequestCycle link(Object... parameters) {
        return (IRequestCycle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {IRequestCycle.class},
            (proxy, method, args) -> method.getName().equals("getServiceParameters") ? parameters : method.invoke(cycle, args));
    }

    /** Form fields with these ids in the page or component, as its template declares them. */
    protected void fields(IComponent component, String... ids) {
        for (String id : ids) {
            component.addComponent((IFormComponent) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {IFormComponent.class}, (proxy, method, args) ->
                    method.getName().equals("getId") || method.getName().equals("getName") ? id : null));
        }
    }

    protected void set(Object target, String property, Object value) {
        org.apache.hivemind.util.PropertyUtils.write(target, property, value);
    }

    protected void logIn(String nick) {
        visit.login(nick, nick);
    }
}
