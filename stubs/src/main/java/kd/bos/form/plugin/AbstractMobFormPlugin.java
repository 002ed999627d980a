// Stand-in for the platform's base of mobile form plug-ins: a form plug-in on a mobile page.
package kd.bos.form.plugin;

public abstract class AbstractMobFormPlugin extends AbstractFormPlugin {
}
