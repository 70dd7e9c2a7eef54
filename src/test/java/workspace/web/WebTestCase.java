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
                Field beans = AbstractComponent.class.getDeclaredField("_beans");
                beans.setAccessible(true);
                beans.set(page, Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {IBeanProvider.class},
                    (proxy, method, args) -> method.getName().equals("getBean") ? delegate : null));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            pages.put(name, page);
        }
        return page;
    }

    /** A component of the class, placed on the page. */
    protected Object component(Class componentClass, IPage page) {
        Map properties = new HashMap();
        properties.put("page", page);
        return creator.newInstance(componentClass, properties);
    }

    /** Form fields with these ids on the page, as its template declares them. */
    protected void fields(IPage page, String... ids) {
        for (String id : ids) {
            page.addComponent((IFormComponent) Proxy.newProxyInstance(getClass().getClassLoader(),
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
