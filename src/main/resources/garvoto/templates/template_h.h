<#assign n = model.instanceNumber>
<#assign guard = moduleName?upper_case + "_H">
/* ${moduleName} driver, generated from the timer's settings. */
#ifndef ${guard}
#define ${guard}

<#list model.initializers as init>
void TMR${n}_${init.name}(void);
</#list>
<#if model.usesInterrupt("TI")>

/* Called every ${model.getGlobalSetting("tickerFactorValue")} timer interrupts. */
void TMR${n}_CallBack(void);
</#if>

#endif
