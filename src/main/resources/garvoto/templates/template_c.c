<#assign n = model.instanceNumber>
<#assign upper = n?number + 1>
/* ${moduleName} driver, generated from the timer's settings. */
#include <xc.h>
#include <stdint.h>
#include "${moduleName?lower_case}.h"
<#list model.initializers as init>

void TMR${n}_${init.name}(void)
{
    T${n}CON = ${init.getRegisterValue("T" + n + "CON")};
    TMR${n} = ${init.getRegisterValue("TMR" + n)};
    PR${n} = ${init.getRegisterValue("PR" + n)}; /* ${init.getAdditionalCommentForSettingByAlias("PR")!""} */
<#if (init.getOptionByAlias("T32")!"") == "enabled">
    PR${upper} = ${model.upperHalfValue!"0x0"};
</#if>
<#if model.usesInterrupt("TI")>
    IFS0bits.T${n}IF = 0;
    IEC0bits.T${n}IE = 1;
</#if>
}
</#list>
<#if (model.getGlobalSetting("width32")!"") == "true">

uint32_t TMR${n}_Period32BitGet(void)
{
    return ((uint32_t)PR${upper} << 16) | PR${n};
}
</#if>
<#if (model.getGlobalSetting("width16")!"") == "true">

uint16_t TMR${n}_Period16BitGet(void)
{
    return PR${n};
}
</#if>
<#if model.usesInterrupt("TI")>

static volatile unsigned int tmr${n}Ticks;

void __attribute__((weak)) TMR${n}_CallBack(void)
{
}

void __attribute__((interrupt, no_auto_psv)) _T${n}Interrupt(void)
{
    IFS0bits.T${n}IF = 0;
    if (++tmr${n}Ticks >= ${model.getGlobalSetting("tickerFactorValue")}) {
        tmr${n}Ticks = 0;
        TMR${n}_CallBack();
    }
}
</#if>
